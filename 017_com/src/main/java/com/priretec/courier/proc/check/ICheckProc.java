package com.priretec.courier.proc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.IPluginProc;

/**
 * <p>
 * Интерфейс класса процедуры, реализующей проверку документа
 * </p>
 * 
 */
public interface ICheckProc extends IPluginProc {

	/**
	 * Reports a failed check by throwing ECheckFailed rather than by returning a result.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed;
}
