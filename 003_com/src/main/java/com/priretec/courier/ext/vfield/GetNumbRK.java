package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.contract.GeneratorContractNumber;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Формирование реестрового номера карты контракта с помощью генератора номера.
 */
public class GetNumbRK extends AbstractVFieldProc 
{
	/**
	 * Генератор номера.
	 */
	GeneratorContractNumber generator = new GeneratorContractNumber();

	/**
	 * Конструктор по умолчанию.
	 */
	public GetNumbRK() 
	{		
		super("Формирование нового реестрового номера карты контракта");
	}

	/**
	 * Инициализация из XML.
	 * 
	 * @param node XML-элемент, содержащий параметры виртуального поля.
	 */
	public void init(Element node) 
	{
		super.init(node);
		// The generator is configured from the same XML node as this field.
		generator.init(node);
	}

	/**
	 * Расчет реестрового номера по содержимому документа.
	 * 
	 * @param doc Документ.
	 * @param dc Контейнер полей.
	 * 
	 * @return Реестровый номер карты контракта или пустая строка при ошибке.
	 * 
	 */
	public String getFieldValue(Doc doc, DocContent dc) 
	{
		try 
		{
			// If the content cannot be set, the error is logged, "" is returned, and the generator is
			// not asked for a value.
			generator.setContent(dc);
		} 
		catch (Exception e) 
		{
			Msg.logStackTrace(e);
			return "";
		}
		
		return generator.getValue(false);
	}
}
