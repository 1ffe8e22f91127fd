package com.priretec.ui.field;

import javax.swing.text.Document;

/**
 * Элемент маски, который представляет собой динамически вводимые строковые данные,
 * которые вводит пользователь.
 */
public class TextChainElement extends ChainElement {

	private static final String DEFNAME = "TextElement";

	private int maxLen;

	private StringBuffer data;

	private String name = DEFNAME;

	/**
	 * Cоздает поле без заданной максимальной длины (maxLen = -1).
	 * @param doc - документ
	 */
	public TextChainElement(Document doc) {
		// With maxLen -1, insert places no limit on the number of typed characters.
		this(doc,-1);
	}

	/**
	 * Cоздает поле, которое может принимать максимум len символов.
	 * @param doc - документ
	 * @param len - максимальное количество символов, которое может принимать данное поле.
	 */
	public TextChainElement(Document doc, int len) {
		super(doc);
		this.maxLen = len;
		data = new StringBuffer();
	}

	/**
	 * Дает поля имя. Из этого имени можно будет получить, из какой части фрейма
	 * формируется данное поле.
	 * @param name - имя этого элемента
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Дает текущее название этого элемента
	 * @return название этого элемента.
	 */
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLenght() {
		return data.length();
	}

	/**
	 * {@inheritDoc}
	 */
	public int insert(int where, char c) {
		// A character goes in when there is no limit (maxLen < 0) or while the data is shorter
		// than the limit; at the limit it returns -1.
		if ((maxLen < 0) || data.length() < maxLen) {
			data.insert(where, c);
			return 1;
		}

		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	public int mayBePass(int where, char c) {
		// Only positions outside 0..maxLen-1 return 0; with maxLen 3, where 3 gives 0 and where 1
		// gives -1.
		boolean b = (where >= maxLen) || (where < 0);
		return b ? 0 : -1;
	}

	/**
	 * {@inheritDoc}
	 */
	public int remove(int from, int len) {
		int l = len;
		// The length is clipped to the end of the data; with length 5, from 3 and len 4, two
		// characters are removed and 2 is returned.
		if (l + from > data.length()) {
			l = data.length() - from;
		}
		data.delete(from, from + l);
		return l;
	}

	/**
	 * {@inheritDoc}
	 */
	public void append(StringBuffer sb) {
		sb.append(data);
	}
}
