package com.priretec.mns.formatchecker.doc;

import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSLineReqValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Плательщик
 */
public class SimpleMNSPayer {
	/** Заголовочная информация */
	protected CaseInsensitiveHashMap<String> info;

	/**
	 * Формы плательщика в текущем файле (заголовочная информация)
	 */
	protected List<CaseInsensitiveHashMap<String>> forms;

	/**
	 * список КБК строк (по списку для формы)
	 */
	protected List<List<MNSLineReqValue>> kbkLists = new ArrayList<List<MNSLineReqValue>>(
			1);

	/**
	 * список ОКАТО строк (по списку для формы)
	 */
	protected List<List<MNSLineReqValue>> okatoLists = new ArrayList<List<MNSLineReqValue>>(
			1);

	/**
	 * Создание плательщика по заголовочной информации
	 */
	public SimpleMNSPayer(CaseInsensitiveHashMap<String> info) {
		this.info = info;
		// Starts empty, as do the KBK and OKATO lists, which hold one inner list per form.
		forms = new ArrayList<CaseInsensitiveHashMap<String>>(1);
	}

	/**
	 * Заголовочная информация для всех форм плательщика в файле
	 */
	public List<CaseInsensitiveHashMap<String>> getFormHeaders() {
		// Returns the live list, so callers can add form headers to it directly.
		return forms;
	}

	/**
	 * Заголовочная информация плательщика
	 */
	public CaseInsensitiveHashMap<String> getInfo() {
		return info;
	}

	/**
	 * Списки КБК строк (по списку для формы)
	 */
	public List<List<MNSLineReqValue>> getKbkLists() {
		return kbkLists;
	}

	/**
	 * Задать списки КБК строк
	 */
	public void setKbkLists(List<List<MNSLineReqValue>> kbkLists) {
		// Replaces the whole reference; a list taken earlier from getKbkLists is no longer this
		// payer's list.
		this.kbkLists = kbkLists;
	}

	/**
	 * Списки ОКАТО строк (по списку для формы)
	 */
	public List<List<MNSLineReqValue>> getOkatoLists() {
		return okatoLists;
	}

	/**
	 * Задать списки ОКАТО строк
	 */
	public void setOkatoLists(List<List<MNSLineReqValue>> okatoLists) {
		// Replaces the whole reference; a list taken earlier from getOkatoLists is no longer this
		// payer's list.
		this.okatoLists = okatoLists;
	}

}
