package com.priretec.courier.exchange;

import org.w3c.dom.Element;

/**
 * Shared setup for import and export plug-ins from their XML element.
 */
public interface IPlugableSystem {
	/**
	 * SYNOPSIS: Инициализирует систему по xml-элементу
	 * @throws Exception
	 */
	void init(Element element) throws Exception;
}
