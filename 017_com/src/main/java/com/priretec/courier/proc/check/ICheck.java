package com.priretec.courier.proc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.ui.IStateable;

/**
 * <p>
 * Описание проверки документа.
 * Помимо процедуры проверки содержит ряд параметров,
 * определяющих, как обрабатывать результаты проверки
 * </p>
 * 
 */
public interface ICheck extends IStateable{
	/**
	 * Attribute names, matching those Fill reads: the procedure class name and the package it is
	 * resolved in.
	 */
	public static final String ATTR_CLASS_NAME = "proc";
	public static final String ATTR_PACKAGE = "package";
	
	boolean isCallAlways();
	boolean isCritical(); 
	boolean isEnabled ();
	void setEnabled(boolean value); 
	
	void setDesc (String value);
	String getDesc ();
	
	/**
	 * Unlike ICheckProc.checkDoc, returns a result object and may throw any Exception.
	 */
	DocCheckResult checkDoc(DocContent dc) throws Exception;
}
