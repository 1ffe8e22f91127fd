/*
 * Validates a fraction such as 12/3 by splitting at the first slash and passing each side to its
 * own NMaskChecker, built once in the constructor from the two length limits. The checks run in
 * this order: slash present, non-empty numerator, non-empty denominator, denominator not the
 * literal 0, numerator mask, denominator mask. The first failure sets errorMsg and ends the check.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.AbstractMaskChecker;

/**
 * Например, N(12)/N(3) - целое от 0 до 999999999999, задающее числитель дроби, отделенное слэшем от
	целого до 999, задающего знаменатель дроби	
 * 
 */
public class NSlashNChecker  extends AbstractMaskChecker {

	protected int maxLen1;
    protected NMaskChecker mask1;
	
	protected int maxLen2;
    protected NMaskChecker mask2;
	
	public NSlashNChecker(int maxLen1, int maxLen2) {
		this.maxLen1 = maxLen1;
		mask1 = new NMaskChecker(maxLen1);

		this.maxLen2 = maxLen2;
		mask2 = new NMaskChecker(maxLen2);

		mask = "N(" + maxLen1 + ")/N(" + maxLen2 + ")";
		maskDescription = "Рациональная дробь, макс. длина числителя " + maxLen1 + " символов, знаменателя - " + maxLen2 + ", знаменатель не может быть нулем";
	}

	@Override
	public boolean check(String val) {
		// ищем "/"
		int pos = val.indexOf("/");
		if(pos < 0){
			errorMsg = "Не обнаружена дробная черта";
			return false;
		}
		if(pos == 0){
			errorMsg = "Числитель не должен быть пустым";
			return false;
		}
		if(pos == val.length() - 1){
			errorMsg = "Знаменатель не должен быть пустым";
			return false;
		}

		String s1 = val.substring(0, pos);
		String s2 = val.substring(pos + 1);
		
		// Only the exact string 0 is caught here, before mask2 runs, so 5/0 reports a zero
		// denominator rather than a digit error.
		if(s2.equals("0")){
			errorMsg = "Знаменатель не должен быть равен нулю";
			return false;
		}
		
		if(!mask1.check(s1)){
			errorMsg = "Ошибка в числителе: " + mask1.getErrorMessage();
			return false;
		}

		if(!mask2.check(s2)){
			errorMsg = "Ошибка в знаменателе: " + mask2.getErrorMessage();
			return false;
		}

		return true;
	}

}
