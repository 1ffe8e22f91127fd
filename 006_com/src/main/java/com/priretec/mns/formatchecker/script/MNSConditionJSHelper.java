/*
 * Rhino host object that exposes its jsFunction_ methods to condition scripts. It forwards value
 * reads, value writes and error logging to the IMNSFormChecker passed to jsConstructor.
 * jsConstructor must run before getValue, logError or setValue, because those calls use that
 * checker.
 */
package com.priretec.mns.formatchecker.script;

import com.priretec.mns.formatchecker.intf.IMNSFormChecker;

import org.mozilla.javascript.ScriptableObject;

/** Класс-помощник выполнения скрипта проверки */
public class MNSConditionJSHelper extends ScriptableObject {
	protected IMNSFormChecker checker;

	public MNSConditionJSHelper() {
		super();
	}

	public void jsConstructor(Object checker) {
		this.checker = (IMNSFormChecker) checker;
	}

	@Override
	public String getClassName() {
		return "MNSConditionJSHelper";
	}

	public String jsFunction_getValue(String name) {
		String s = checker.getReqValue(name);

		return s;
	}

	/**
	 * Null and the empty string both count as empty.
	 */
	public boolean jsFunction_isEmpty(String val) {
		if (val == null)
			return true;

		return (val.length() == 0);
	}

	public boolean jsFunction_isDefined(String val) {
		return val != null;
	}

	public void jsFunction_logError(String err) {
		checker.logError(err);
	}

	public void jsFunction_setValue(String req, String val) {
		checker.setReqValue(req, val);
	}

}
