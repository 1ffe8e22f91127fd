/*
 * Translates a condition written in a small keyword language into JavaScript and compiles it once
 * with Rhino. Callers then run it in their own context and scope to get a boolean, a string or
 * only its side effects. Translation reads tokens from MNSScriptTokenizer and turns names that
 * begin with Cyrillic letters into jsHelper.getValue calls. It also appends those names to
 * foundIdentifiers, so the scope must supply an object named jsHelper at run time.
 */
package com.priretec.mns.formatchecker.script;

import com.priretec.mns.formatchecker.MNSXMLChecker;
import com.priretec.mns.formatchecker.intf.IMNSConditionScript;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class MNSConditionScript implements IMNSConditionScript {
	protected Script script;
	protected String condition;
	protected boolean complex;
	
	public MNSConditionScript(String conditionScript, List<String> foundIdentifiers) throws Exception {
		script = null;
		condition = null;
		complex = false;
		condition = conditionScript;

		String javascript = parseConditionScript(conditionScript, foundIdentifiers);
		// Both paths out of the compile step call Context.exit, which keeps Context.enter balanced
		// even when compilation fails.
		Context cx = Context.enter();
		cx.setOptimizationLevel(MNSXMLChecker.jsOptimizationLevel);

		try {
			script = cx.compileString(javascript, "Скрипт условия присутствия", 1, null);
		} catch (Exception e) {
			Context.exit();
			// The message carries the translated JavaScript so that a bad condition can be traced.
			throw new Exception(e.getMessage() + " [" + javascript + "]");
		}

		Context.exit();
	}

	/** Оценить условие */
	@Override
	public boolean evaluateCondition(Context cx, Scriptable scope) {
		if (script == null)
			return false;

		// The cast requires the script's final value to be a boolean.
		return (Boolean) script.exec(cx, scope);
	}

	/** Получить результат выполнения строковой функции */
	@Override
	public String evaluateString(Context cx, Scriptable scope) {
		if (script == null)
			return "";

		return (String) script.exec(cx, scope);
	}

	/** выполнить сложный скрипт */
	@Override
	public void runComplexScript(Context cx, Scriptable scope) {
		if (script == null)
			return;

		script.exec(cx, scope);
	}

	public static String parseConditionScript(String conditionScript, List<String> foundIdentifiers) {
		MNSScriptTokenizer stok = new MNSScriptTokenizer(conditionScript);
		StringBuilder script = new StringBuilder();
		String token;

		while (true) {
			token = stok.nextToken();
			// The tokenizer returns an empty string once the input is used up, and that ends the
			// loop.
			if (token == null || token.length() == 0)
				break;
			token = token.replace('"', '\'');

			// Inside a quoted literal each token is copied as is, so keywords and names there are
			// not translated.
			if (stok.isQuoteTrigger()) {
				script.append(token);
				continue;
			}

			// Example: Поле1 and not empty(Поле2) becomes jsHelper.getValue('Поле1') && !
			// jsHelper.isEmpty(jsHelper.getValue('Поле2')), spacing aside. Both names are added to
			// foundIdentifiers, once for each time they occur.
			if (token.charAt(0) >= 'А') {
				// подставляем значение реквизита
				foundIdentifiers.add(token);
				token = "jsHelper.getValue('" + token + "')";
			} else if (token.equals("or")) {
				token = "||";
			} else if (token.equals("and")) {
				token = " && ";
			} else if (token.equals("xor")) {
				token = " != ";
			} else if (token.equals("not")) {
				token = "!";
			} else if (token.equals("empty")) {
				token = "jsHelper.isEmpty";
			} else if (token.equals("logError")) {
				token = "jsHelper.logError";
			} else if (token.equals("setValue")) {
				token = "jsHelper.setValue";
			}

			script.append(token);
		}

		return script.toString();
	}

	@Override
	public String getCondition() {
		return condition;
	}

	public boolean isComplex() {
		return complex;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}

}
