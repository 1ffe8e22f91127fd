package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.plugin.AbstractPluginProc;

/**
 * <p>
 * Абстрактный класс-основание для процедур-заполнений.
 * Содержит реализацию ряда служебных функций
 * </p>
 * 
 */
public abstract class AbstractFillProc extends AbstractPluginProc implements IFillProc {
	
	/**
	 * Base for fill procedures; localID is passed up to AbstractPluginProc.
	 */
	protected AbstractFillProc(String localID) {
		super(localID);
	}
}
