package com.priretec.ui.text;

import com.priretec.ui.field.FixedLengthDocument;

/**
 * Документ с ограничением длины текста; лишний ввод отбрасывается.
 */
public class LimitLengthDocument extends FixedLengthDocument
{
	private static final long serialVersionUID = -3785521690361466271L;

	public LimitLengthDocument(int length)
	{
		super(length);
	}
}
