package com.priretec.courier.ext.tools.dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Настройки обработки переменных, используемых при настройке инструментов.
 */
class Variable extends AbstactTuning {
	private static String ATTR_NAME = "name";
	private static String ATTR_PROCEDURE = "proc";
	private static String ATTR_TEXT = "text";

	/** Наименование переменной в тегах шаблонах CPR. */
	private String name;

	/** Ссылка на алгоритм в пакете процедур. */
	private String procedureName;

	/** Наименование переменной в настройках процедур. */
	private String  text;

	/** Фактическое значение переменной. */
	private Object value;

	/** Флаг первого чтения процедуры после очистки значения переменной (clear). */
	private boolean firstRead = true;

	String getName() {
		return this.name;
	}

	/**
	 * Only drops the cache flag, so the next getValue recomputes. A held old value is not cleared.
	 */
	void clear() {
		this.firstRead = true;
	}

    @Override
	public Tuning getChildTuning(String name) {
		return null;
	}

    @Override
	public void init(Node xNode) {
		Element xElement = (Element) xNode;
		this.name = xElement.getAttribute(ATTR_NAME);
		this.procedureName = xElement.getAttribute(ATTR_PROCEDURE);
		this.text = xElement.getAttribute(ATTR_TEXT);
	}

	Object getValue(){
		if (firstRead){
			// A blank procedure name means the literal text is used. Otherwise the parent must be
			// a Repository or the cast fails. A null result is cached too.
			if (procedureName != null && procedureName.trim().length() != 0)
				this.value = ((Repository)this.getParent()).getProcedureValue(this.procedureName);
			else
				this.value = this.text;
			firstRead = false;
		}
		return this.value;
	}
}
