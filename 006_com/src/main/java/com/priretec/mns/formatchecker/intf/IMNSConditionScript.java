package com.priretec.mns.formatchecker.intf;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/** Интерфейс скрипта условия */
public interface IMNSConditionScript {
	/** Вычислить условие в текущем контексте */
	public boolean evaluateCondition(Context cx, Scriptable scope);

	/** Вернуть текст условия */
	public String getCondition();

	/** Вычислить выражение как строку */
	public String evaluateString(Context cx, Scriptable scope);

	/** Выполнить сложный скрипт */
	public void runComplexScript(Context cx, Scriptable scope);

	/**
	 * Является ли скрипт сложным
	 */
	public boolean isComplex();

	/** изменить значение #isComplex */
	public void setComplex(boolean isComplex);
}
