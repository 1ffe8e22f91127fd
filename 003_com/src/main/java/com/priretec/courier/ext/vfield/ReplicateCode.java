package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.guid.RmiGUID;

/**
 * Виртуальное поле(VfieldProc) для заполнения кода репликации
 */
public class ReplicateCode extends AbstractVFieldProc 
{

	/**
	 * Конструктор по умолчанию
	 */
	public ReplicateCode() 
	{
		super("Заполнение кода репликации");
	}

	/**
	 * Создает новый GUID.
	 * 
	 * @param doc Документ.
	 * @param dc Контейнер полей.
	 * 
	 * @return Новый GUID.
	 */
	public String getFieldValue(Doc doc, DocContent dc) 
	{
		// A new GUID is created on every call, so repeated evaluations of the field return
		// different values.
		return new RmiGUID().getGUID();
	}
}
