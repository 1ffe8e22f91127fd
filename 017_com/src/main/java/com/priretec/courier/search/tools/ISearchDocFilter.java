package com.priretec.courier.search.tools;

import com.priretec.courier.doc.Doc;

import java.util.List;

/**
 * Filter used by search to decide which documents are shown.
 */
public interface ISearchDocFilter {
	/*
	 * Возвращает отфильтрованный список
	 * @throws java.lang.Exception
	 * @param docList - List<Doc>
	 * @return List<Doc>
	 */
	public List getFilteredList(List docList) throws Exception;

	/**
	 * Проверяет, нужно ли показывать документ.
	 */
	public boolean isShow(Doc doc) throws Exception;
}
