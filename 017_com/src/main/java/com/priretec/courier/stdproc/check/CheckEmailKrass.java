/*
 * Fails a document unless one field's value equals, ignoring case, another field's value followed
 * by a configured suffix.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * <b>CheckEmailKrass</b> - проверка e-mail адреса: значение поля должно совпадать
 * с системным именем, дополненным доменом.<br>
 */
public class CheckEmailKrass  extends AbstractCheckProc 
{
	/**
	 * Names of the two document fields and the literal suffix, read from the element's attributes
	 * of the same names.
	 */
	public String systemname;
	public String checkField;
	public String dns;
	
	/**
	 * Конструктор класса, инициализация значений
	 */
	public CheckEmailKrass() 
	{
		super("Проверка электронного адреса для Вектора");
	}
	
	/**
	 * Инициализация значений для проверки.
	 */
	public void init(Element element)
	{
		super.init(element);
		this.systemname = element.getAttribute("systemname");
		this.checkField = element.getAttribute("checkField");
		this.dns = element.getAttribute("dns");
	}
	
	/**
	 * Проверка.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed
	{
		String systemValue = dc.getField(this.systemname).getValue();
		String checkField_val = dc.getField(this.checkField).getValue();
		// The suffix is appended exactly as configured, so it must include any separator; system
		// name "abc" with suffix "-d" expects "abc-d".
		String email = (dc.getField(this.systemname).getValue()) + this.dns;
		
		if (!checkField_val.equalsIgnoreCase(email))
		{
			// The failure message is the checked field's name, not its value.
			fail(dc, checkField);
		}
	}
}
