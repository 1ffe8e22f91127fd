/*
 * Maps a mask string to a configured IMaskChecker. N masks are split into plain, fraction and
 * decimal forms; T, T1, T2, K and I2 take their length from the parentheses; E, D, I1 and I3 to I7
 * match only exact strings; anything else throws.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.intf.IMaskChecker;

public class StandardMatcherFactory {

	/**
	 * Reads the text between the first '(' and the first ')', so N(12) gives 12; non-digit content
	 * makes parseInt throw NumberFormatException, and a missing bracket throws a plain Exception.
	 */
	protected static int getNumericArgument(String mask) throws Exception{
		int k1 = mask.indexOf('(');
		int k2 = mask.indexOf(')');
		if(k1 >= 0 && k2 >= 0){
			String num = mask.substring(k1 + 1, k2);
			return Integer.parseInt(num);
		}
			
		throw new Exception("Ошибка парсинга длины маски");
	}
	
	public static IMaskChecker getChecker(String mask) throws Exception {
		IMaskChecker checker = null;
		if (mask.startsWith("N(")) {
			int k = mask.indexOf('.');
			// Neither a dot nor a slash means a plain N(n) mask.
			if(k < 0 && mask.indexOf("/") < 0){
				checker = new NMaskChecker(getNumericArgument(mask));
			}
			else{
				if(mask.indexOf("/") >= 0){
					//Например, N(12)/N(3) - целое от 0 до 999999999999, задающее числитель дроби, отделенное слэшем от
					//целого до 999, задающего знаменатель дроби
					k = mask.indexOf("/");
					// For N(12)/N(3) the split gives N(12) and N(3), each parsed separately.
					String s1 = mask.substring(0, k);
					String s2 = mask.substring(k + 1);
					checker = new NSlashNChecker(getNumericArgument(s1), getNumericArgument(s2));
				}
				else{				
					// маска вида N(n1.n2): целая и дробная часть
					int k1 = mask.indexOf('(');
					int k2 = mask.indexOf(')');
					if(k1 >= 0 && k2 >= 0){
						// For N(10.2) the dot is at index 4 and the brackets are at 1 and 6,
						// giving 10 before the dot and 2 after it.
						String num1 = mask.substring(k1 + 1, k);
						int n1 = Integer.parseInt(num1);
						String num2 = mask.substring(k + 1, k2);
						int n2 = Integer.parseInt(num2);
						checker = new NMaskChecker(n1, n2);
					}
					else{
						throw new Exception("Ошибка парсинга длины маски");
					}
				}
			}
		}
		else if (mask.startsWith("T(")) {
			// T1( and T2( do not start with T(, so the order of these branches does not hide them.
			checker = new TMaskChecker(getNumericArgument(mask));
		}
		else if (mask.startsWith("T1(")) {
			checker = new T1MaskChecker(getNumericArgument(mask));
		}
		else if (mask.startsWith("T2(")) {
			checker = new T2MaskChecker(getNumericArgument(mask));
		}
		else if (mask.equals("E(0)")) {
			checker = new EMaskChecker();
		}
		else if (mask.equals("D(10)")) {
			checker = new DMaskChecker();
		}
		else if (mask.equals("D(4)")) {
			checker = new D4MaskChecker();
		}
		else if (mask.startsWith("K(")) {
			checker = new KMaskChecker(getNumericArgument(mask));
		}
		else if (mask.equals("I1(35)")) {
			checker = new I1MaskChecker();
		}
		else if (mask.startsWith("I2(")) {
			checker = new I2MaskChecker(getNumericArgument(mask));
		}
		else if (mask.equals("I3(10)")) {
			checker = new I3MaskChecker();
		}
		else if (mask.equals("I4(9)")) {
			checker = new I4MaskChecker();
		}
		else if (mask.equals("I5(12)")) {
			checker = new I5MaskChecker();
		}
		else if (mask.equals("I6(13)")) {
			checker = new I6MaskChecker();
		}
		else if (mask.equals("I7(15)")) {
			checker = new I7MaskChecker();
		}
		else {
			throw new Exception("Неизвестный тип маски '" + mask + "'");
		}
		
		return checker;
	}
}
