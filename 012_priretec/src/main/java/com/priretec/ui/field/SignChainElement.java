package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Элемент-знак. Данный элемент может быть применим только к числу и не должен использоваться
 * в остальных типах полей.
 */
public class SignChainElement extends ChainElement {
	/**
	 * Знак не вводится.
	 * Может быть установлено в конструкторе
	 */
	public static int NO_SIGN = 0;
	/**
	 * Можно ввести только знак '-'.
	 * Может быть установлено в конструкторе
	 */

	public static int SIGN_NEGATIVE = 1;
	/**
	 * Можно ввести и '+', и '-'; знак всегда отображается.
	 * Может быть установлено в конструкторе
	 */
	public static int SIGN_ALL = 2;

	private static final String DEF_NAME = "SignChainElement";

	private char signChar;
	private boolean input;
	private int type;
	private String name;

	/**
	 * Конструктор, при котором знак в поле не вводится (тип {@link #NO_SIGN}).
	 * Начальное значение '+'
	 *
	 * @param doc - документ, на котором нужно устанавливать знак.
	 */
	public SignChainElement(Document doc) {
		// '\0' matches neither '-' nor '+', so this constructor always yields type NO_SIGN.
		this(doc, '\0');
	}

	/**
	 * Конструктор, позволяющий задать тип знака числа :
	 * Если параметр sign имеет значение '-', то можно ввести только знак '-'.
	 * Если sign равно '+', то можно ввести и '+', и '-'.
	 * Иначе знак не вводится.
	 * Начальное значение знака всегда '+'.
	 *
	 * @param doc  - документ, на котором устанавливается знак.
	 * @param sign - символ, определяющий тип знака.
	 */
	public SignChainElement(Document doc, char sign) {
		super(doc);
		if (sign == '-') {
			type = SIGN_NEGATIVE;
		} else {
			if (sign == '+') {
				type = SIGN_ALL;
			} else {
				type = NO_SIGN;
			}
		}
		// Every type starts with '+' and no typed sign, so append then writes a sign only for
		// SIGN_ALL.
		signChar = '+';
		input = false;

		setName(DEF_NAME);
	}

	/**
	 * Дает текущее название этого элемента
	 *
	 * @return название этого элемента.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Дает ему название.
	 *
	 * @param name - название данного элемента
	 */
	public void setName(String name) {
		this.name = name;
	}

	public char getSign()
	{
		return signChar;
	}


	/**
	 * {@inheritDoc}
	 */
	public void append(StringBuffer sb) {
		// SIGN_ALL always shows a sign, '+' by default; other types show it only once it has been
		// typed.
		if (input || type == SIGN_ALL) {
			sb.append(signChar);
		}
	}

	/**
	 * Возвращает смещение начала данного элемента относительно начала документа.
	 *
	 * @return - смещение начала элемента от начала документа.
	 */
	public int getStartOffset() {
		return 0;
	}

	/**
	 * Возвращает смещение конца данного элемента относительно начала документа.
	 *
	 * @return - смещение конца элемента от начала документа.
	 */
	public int getEndOffset() {
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLenght() {
		if (type == SIGN_ALL) {
			return 1;
		}
		// This agrees with append: under SIGN_NEGATIVE, input is set only together with '-', and
		// NO_SIGN never sets it.
		if (input && signChar == '-') {
			return 1;
		}
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public int insert(int where, char c) throws BadLocationException {
		// Only position 0 takes a sign; -1 rejects the character.
		if (where != 0) {
			return -1;
		}

		if (type == SIGN_ALL) {
			if (isSign(c)) {
				input = true;
				signChar = c;
				return 1;
			}
		} else if (type == SIGN_NEGATIVE && c == '-') {
			input = true;
			signChar = c;
			return 1;
		} else {
			// Reached for NO_SIGN, and for '+' under SIGN_NEGATIVE: the sign is absorbed with
			// result 0 and the element goes back to the untyped '+'.
			if (isSign(c)) {
				input = false;
				signChar = '+';
				return 0;
			}
		}
		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	public int remove(int from, int len) throws BadLocationException {
		if (input) {
			// Removal happens only for a range that starts at 0 and is at least 1 long; it reports
			// one character removed.
			if (!(from != 0 || len < 1)) {
				input = false;
				signChar = '+';
				return 1;
			}
		}
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public int mayBePass(int where, char c) {
		if (isSign(c)) {
			return 0;
		}

		if (where > 0) {
			return 0;
		}

		// For SIGN_ALL, a non-sign character at position 0 marks an implicit '+' as entered and
		// reports 1.
		if (type == SIGN_ALL) {
			signChar = '+';
			if (!input) {
				input = true;
				return 1;
			} else {
				return 1;
			}
		} else {
			if (!input) {
				return 0;
			} else {
				return -1;
			}

		}
	}

	/**
	 * Возвращает true, если c - знак.
	 *
	 * @param c - символ, который проверяется на знак.
	 * @return true, в случае совпадения.
	 */
	private boolean isSign(char c) {
		return c == '-' || c == '+';

	}
}
