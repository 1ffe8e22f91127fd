package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.intf.IMaskChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Проверка по нескольким вариантам маски: значение верно, если подходит хотя
 * бы под один вариант.
 */
public class BranchMaskChecker extends AbstractMaskChecker {
	/** Варианты проверки */
	List<IMaskChecker> branches = new ArrayList<IMaskChecker>(2);

	/**
	 * Проверить значение по вариантам до первого подходящего
	 */
	public boolean check(String val) {
		// Branches are tried in insertion order and the first one that accepts wins. With no
		// branches every value fails.
		errorMsg = "";
		StringBuilder sb = new StringBuilder(100);
		for (IMaskChecker mc : branches) {
			// The sub-checker's checkValue may also accept an empty value under the
			// current-requisite-type rule.
			String err = mc.checkValue(val);
			if (err == null)
				return true;
			else {
				sb.append("Для варианта ");
				sb.append(mc.getMask());
				sb.append(':');
				sb.append(err);
				sb.append(';');

			}
		}
		errorMsg = "Значение не соответствует ни одному из вариантов маски. [Подробности ДЛЯ СПЕЦИАЛИСТОВ: "
				+ sb.toString() + "]";
		return false;
	}

	/** Маска в виде {вариант1|вариант2|...} */
	public String getMask() {
		// Rebuilds the mask on each call, e.g. "A" and "B" give "{A|B}". With no branches the
		// result is "".
		mask = "";
		for (IMaskChecker mc : branches) {
			mask += "|" + mc.getMask();
		}
		if (mask.length() > 1)
			mask = "{" + mask.substring(1) + "}";
		return mask;
	}

	/** добавить вариант проверки */
	public void addBranch(IMaskChecker newBranch) {
		branches.add(newBranch);
	}
}
