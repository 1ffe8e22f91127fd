package com.priretec.courier.view.docview.comp.filters;

/**
 * Фильтр вводимого текста: строка проходит, если проходит каждый её символ.
 */
public abstract class Filter
{
public boolean isEnabled(StringBuffer s)
	{
	for (int i = 0; i < s.length(); i++)
		if (!isEnabled( (int) s.charAt( i ) )) return false;
	return true;
	}

protected boolean isEnabled(int ch)
	{
	return true;
	}
}
