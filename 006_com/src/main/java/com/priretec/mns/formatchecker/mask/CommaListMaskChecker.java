/*
 * Checks a comma-separated value by splitting it and testing each element with the checker at the
 * same position, so the element count must equal the number of checkers. getMask renders the
 * checkers as "[m1,m2]", and substituteLastCheckerWithBranch lets the last position accept
 * alternatives.
 */
package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.intf.IMaskChecker;

import java.util.ArrayList;
import java.util.List;

/** Проверка списка значений, разделенных запятыми */
public class CommaListMaskChecker implements IMaskChecker {
	/**
	 * Проверки для элементов списка
	 */
	protected List<IMaskChecker> checkers = new ArrayList<IMaskChecker>();
	/**
	 * Текст последней ошибки
	 */
	protected String errorMsg = "";

	public boolean check(String val) {
		errorMsg = "";

		int n1 = checkers.size();
		List<String> lines = splitByComma(val, n1);
		int n = lines.size();

		// Example: "a,b" against three checkers gives n=2, n1=3 and fails before any element is
		// checked.
		if (n != n1) {
			errorMsg = "Количество элементов, перечисленных через запятую ("
					+ n + "), не совпадает с требуемым (" + n1 + ")";
			return false;
		}

		for (int i = 0; i < n; i++) {
			IMaskChecker checker = checkers.get(i);
			String line = lines.get(i);
			String err = checker.checkValue(line);
			if (err != null) {
				errorMsg = "Элемент списка №" + (i + 1) + " '" + line
						+ "' не соответствует маске " + checker.getMask()
						+ ": " + err;
				// Only AbstractMaskChecker exposes a mask description, so other checkers report
				// just the mask and error.
				if (checker instanceof AbstractMaskChecker) {
					errorMsg += ". Описание маски: "
							+ ((AbstractMaskChecker) checker)
									.getMaskDescription();
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Разбить строку по запятым; пустые элементы сохраняются
	 */
	public static List<String> splitByComma(String val, int supposedSize) {
		List<String> lines = new ArrayList<String>(supposedSize);

		int k = 0; // начало текущего элемента
		int len = val.length();
		for (int i = 0; i < len; i++) {
			char c = val.charAt(i);
			if (c == ',') {
				if (k == i)
					lines.add("");
				else
					lines.add(val.substring(k, i));
				k = i + 1;
			}
		}
		// A trailing comma adds an empty last element: "a," gives ["a",""], and "" gives [""], so
		// empty input counts as one element.
		if (k == len)
			lines.add("");
		else
			lines.add(val.substring(k));
		return lines;
	}

	/** выдать текст ошибки */
	public String getErrorMessage() {
		return errorMsg;
	}

	/** набор масок, разделенных запятой, в квадратных скобках */
	public String getMask() {
		String mask = "";
		for (IMaskChecker checker : checkers) {
			mask += "," + checker.getMask();
		}
		// With no checkers the mask stays "" instead of "[]".
		if (mask.length() > 1) {
			mask = "[" + mask.substring(1) + "]";
		}
		return mask;
	}

	/**
	 * Добавить проверку
	 */
	public void addChecker(IMaskChecker checker) {
		checkers.add(checker);
	}

	/**
	 * Заменить последнюю проверку ветвлением, содержащим ее
	 */
	public BranchMaskChecker substituteLastCheckerWithBranch() {
		if (checkers.size() == 0)
			return null;

		BranchMaskChecker bmc = new BranchMaskChecker();
		IMaskChecker mc = checkers.get(checkers.size() - 1);
		// The former last checker becomes the first branch; branches added to the returned object
		// become alternatives for that position.
		bmc.addBranch(mc);
		checkers.remove(checkers.size() - 1);
		checkers.add(bmc);
		return bmc;
	}

	/** Проверить значение; null, если ошибок нет */
	public String checkValue(String val) {
		// Locks so that, between checkValue calls, another check cannot overwrite errorMsg before
		// it is returned.
		synchronized (this) {
			if (check(val))
				return null;
			return errorMsg;
		}
	}
}
