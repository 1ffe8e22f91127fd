package com.priretec.ui.field;

import javax.swing.text.Document;

/**
 * Элемент маски, который представляет собой статическую строку.
 * Такие элементы используются для разделения фреймов
 * {@link com.priretec.ui.field.frames.MaskFrames} (например, "/" или ".")
 * в полях с маской, поэтому возможность ввода данного элемента пользователем исключена.
 */
public class StaticChainElement extends ChainElement {
	private static final String DEFNAME = "StaticElement";

	private String data;
	private String name = DEFNAME;

	/**
	 * cоздает элемент, данные которого будут представлены строкой data
	 * Документ может быть null
	 * @param doc  - документ
	 * @param data - данные данного элемента
	 */
	public StaticChainElement(Document doc, String data) {
		super(doc);
		this.data = data;
	}

	/**
	 * Дает элементу название, но, поскольку это статическое поле, может не использоваться.
	 *
	 * @param name - имя этого элемента
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Дает текущее название этого элемента
	 *
	 * @return имя данного элемента
	 */
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLenght() {
		// The length is fixed by the text, e.g. "/" gives 1.
		return data.length();
	}

	/**
	 * {@inheritDoc}
	 */
	public int insert(int where, char c) {
		// статические данные нельзя вводить
		return -1;
	}

	/**
	 * Всегда возвращает длину данных элемента
	 */
	public int mayBePass(int where, char c) {
		// The full length is returned whatever the position or character, e.g. 1 for ".".
		return getLenght();
	}

	/**
	 * {@inheritDoc}
	 */
	public int remove(int from, int len) {
		// статические данные нельзя удалять
		return len;
	}

	/**
	 * {@inheritDoc}
	 */
	public void append(StringBuffer sb) {
		// The text is written unchanged whether or not the document was null.
		sb.append(data);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString(){
		// The data is shown in braces after the base text, e.g. " {/} " for "/".
		return super.toString()+" {"+data+"} ";
	}

}
