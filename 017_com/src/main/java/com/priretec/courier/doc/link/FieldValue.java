package com.priretec.courier.doc.link;

import com.priretec.courier.doc.vfield.Source;

/**
 * Система COURIER<br>
 * Класс FieldValue<br>
 * Реализация значения поля  класса FieldValue по умолчанию, зависящая от реализации
 */
public class FieldValue extends Source {

	/**
	 * Both constructors only pass their arguments to Source and add nothing here.
	 */
	public FieldValue(){
		super();
	}
	
	public FieldValue(String name, String value){
		super(name,value);
	}
}
