package com.priretec.mns.formatchecker.doc;

import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Описание на уровне файла
 */
public class SimpleMNSFileInfo {

	/** map, содержащий информацию об описании */
	protected CaseInsensitiveHashMap<String> info;

	/** Плательщики */
	protected List<SimpleMNSPayer> payers;

	/**
	 * Создание описание файла
	 * 
	 * @param info
	 *            реквизиты описания
	 */
	public SimpleMNSFileInfo(CaseInsensitiveHashMap<String> info) {
		// The map is kept as passed, not copied, so later changes to it by the caller show up in
		// this file info.
		this.info = info;
		payers = new ArrayList<SimpleMNSPayer>(1);
	}

	/**
	 * Список плательщиков, найденных в файле
	 */
	public List<SimpleMNSPayer> getPayers() {
		// Returns the live list; adding or removing through it changes this file info directly.
		return payers;
	}

	/**
	 * Заголовочная информация
	 */
	public CaseInsensitiveHashMap<String> getInfo() {
		return info;
	}

}
