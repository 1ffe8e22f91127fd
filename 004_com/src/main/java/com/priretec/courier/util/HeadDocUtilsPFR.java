package com.priretec.courier.util;

import com.priretec.util.IHeadDocUtils;

import java.sql.SQLException;

import ru.priretec.pens.PensUtil;

/**
 * Delegates the head-document check to PensUtil.isMainDoc. A SQLException from that lookup passes
 * through unchanged.
 */
public class HeadDocUtilsPFR implements IHeadDocUtils {

	/**
	 * Метод оперделяет является ли документ "Head Doc" (Основной документ). Если да, то логика работы с документом
	 * является отличной от логики работы с обычным документом для отправки и приема.
	 * 
	 * @param systemName
	 *            - идентификатор типа документа
	 * 
	 * @return true - если документ является основным, false - если нет
	 * @throws SQLException 
	 */
	public boolean isHeadDoc(String systemName) throws SQLException {
		return PensUtil.isMainDoc(systemName);
	}

}
