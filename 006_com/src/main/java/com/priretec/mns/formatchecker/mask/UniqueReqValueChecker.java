/*
 * Rejects any value already passed to check on the same instance, so the set of seen values lasts
 * for the life of the checker. Without case sensitivity, each value is lowercased before it is
 * compared and stored.
 */
package com.priretec.mns.formatchecker.mask;

import java.util.HashSet;

/** Проверка на то,что значения реквизитов в блоке не должны повторяться */
public class UniqueReqValueChecker extends AbstractMaskChecker {

	protected HashSet occurences;
	protected boolean caseSensitive;

	public UniqueReqValueChecker(boolean caseSensitive) {
		occurences = new HashSet();
		this.caseSensitive = caseSensitive;
	}

	@Override
	public boolean check(String val) {
		String val1 = val; 
		
		// Example: with caseSensitive false, "Abc" and then "aBC" both become "abc", so the second
		// call fails.
		if (!caseSensitive)
			val1 = val.toLowerCase();
		
		if (occurences.contains(val1)) {
			errorMsg = "Значения реквизита не могут повторяться.";
			return false;
		}

		occurences.add(val1);
		
		return true;
	}

}
