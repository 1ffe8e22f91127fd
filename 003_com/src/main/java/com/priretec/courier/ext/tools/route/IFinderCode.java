package com.priretec.courier.ext.tools.route;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Set;

/**
 * Интерфейс для настройки поиска кода клиента.
 */
public interface IFinderCode	{
	
	/**
	 * Implementations here return an empty set, not null, when nothing is found.
	 */
	public Set<String> getClientCode( Doc doc ) throws ECheckFailed;
}
