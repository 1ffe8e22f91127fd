package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.tools.ContentFieldInfo;

import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * Интерфейс имплимантации локальных настроек на работу с полями в справочниках.
 */
interface Tuning {
	/**
	 * The shown getChildTuning methods compare tag names ignoring letter case, while DOM attribute
	 * names are case-sensitive.
	 */
	final static String TAG_DICT = "dict";
	final static String TAG_FIELD = "field";
	final static String TAG_SLAVE = "slave";
	/**
	 * The value "relation" is shared with ATTR_RELATION, so the same word is both a tag and an
	 * attribute.
	 */
	final static String TAG_RALATION = "relation";
	final static String TAG_TABLE = "table";
	final static String TAG_DESTINATION = "destination";

	final static String TAG_CLEAR = "clear";
	final static String TAG_SEARCH = "search";
	final static String TAG_FILL = "fill";
	final static String TAG_REPOSITORY = "repository";

	/**
	 * Variable declares its own private ATTR_NAME with the same value, which shadows this one
	 * inside that class.
	 */
	public static String ATTR_NAME = "name";
	public static String ATTR_DOC = "doc";
	public static String ATTR_DICT = "dict";
	public static String ATTR_LENGTH = "length";
	public static String ATTR_TABLE = "table";
	public static String ATTR_RELATION = "relation";
	public static String ATTR_EXACTSEARCH = "exactSearch";
	public static String ATTR_SHOW = "show";

	public String getTuningName();

	void setTuningName(String name);

	public Tuning getParent();

	public void setParent(Tuning parent);

	public Iterator<Tuning> getTunings();

	public void init(Node xElement) throws Exception;

	public ContentFieldInfo getContent();

	public boolean isMultiLines();

	public void setRowInContent(int row);

	public Repository getRepository();

	/**
	 * Изменяет нумерацию дочерних тегов в измененных документах.
	 * <p>
	 * Функция выполняется для всех возможных инструментов применения настроек.
	 * Дочерняя функция распространяет нумерацию на закрепленные поля, поля
	 * настроек, на таблицы и их дочерние элементы, включая таблицы, вложенные в
	 * другие таблицы.
	 */
	public void changeDocContent();

}
