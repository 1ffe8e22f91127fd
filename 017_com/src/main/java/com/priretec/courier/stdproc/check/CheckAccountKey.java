package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.util.StringTools;

import java.sql.ResultSet;

import org.w3c.dom.Element;

/**
 * Проверка ключа
 */
public class CheckAccountKey extends AbstractCheckProc {
	public CheckAccountKey() {
		super("Проверка ключа");
	}

	/**
	 * Поле БИК. В документе
	 */
	private String bicField = "";

	/**
	 * Размер расчетной строки без трех разрядов БИК
	 */
	private static final int NS_SIZE = 41;

	/**
	 * Весовые коэффициенты
	 */
	private static final int add[] = { 7, 1, 3 };

	/**
	 * С помощью ПЗН и БИК генерирует комплект для проверки того, что после перемножения ключа и этого комплекта получится ноль
	 * @param nsvalue номер счета
	 * @param bicvalue бик
	 * @param pzn пзн
	 * @return контрольное число
	 */
	private int evalKey(String nsvalue, String bicvalue, int pzn) {
		// Pads to 44 chars (2 + 41 + 1). A 20-digit account fills indexes 24..43 after 24 zeros,
		// and indexes 0..2 are then overwritten with BIC digits.
		char[] Rez = StringTools.padLeft(nsvalue, 2 + NS_SIZE + 1, '0').toCharArray();

		char[] bic = bicvalue.toCharArray();
		// проверка на ПЗН и формирование сейфи (перемножения)
		if (pzn == 0 || pzn == 10 || pzn == 40 || pzn == 50) {
			Rez[0] = '0';
			Rez[1] = bic[4];
			Rez[2] = bic[5];
		} else {
			Rez[0] = bic[6];
			Rez[1] = bic[7];
			Rez[2] = bic[8];
		}
		int rez = 0;
		// умножение сейфи на счет с учетом весовых коэффициентов с преобразованием в число, расчет контрольного значения
		for (int i = 0; i < 2 + NS_SIZE + 1; i++) {
			// Weights cycle 7,1,3 by index, and each product is cut to its last digit before
			// summing. Example: digit 8 at index 0 gives 56, which adds 6.
			rez += ((Rez[i] - '0') * add[i % 3] % 10);
		}
		rez = rez % 10;
		// Example: a sum of 40 gives 0 (valid). A sum of 37 gives 7, then 21 % 10 = 1 (invalid).
		rez = (rez * 3) % 10;

		// Результат-контрольное число
		return rez;

	}

	/**
	 * Получение ПЗН по нужному коду, через базу.
	 * @param bic
	 * @return
	 * @throws Exception
	 */
	protected int getPZNFromBIC(String bic) throws Exception {
		Dictionary dict = QuickReferens.getDictionary("Bnkseek");
		if (dict == null) {
			throw new Exception("Неизвестный справочник: Bnkseek");
		}
		DictionaryTable table = new DictionaryTable(dict);
		String[] fieldname = new String[] { "NEWNUM" };
		String[] fieldval = new String[] { bic };
		ResultSet rs = table.select(fieldname, fieldval, false);
		try {
			if (rs.next()) {
				return rs.getInt("PZN");
			}
			throw new Exception("В справочнике Bnkseek не найдена запись для кода " + bic);
		} finally {
			// Closes the statement whether or not a row was found.
			rs.getStatement().close();
		}
	}

	public void init(Element xnode) {
		super.init(xnode);
		bicField = xnode.getAttribute("bicfield");
	}

	/**
	 * Проверка ключа счета.
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed {
		String nsfield = fieldName;
		String nsvalue = doc.getField(nsfield).getValue(); // счет получателя
		if (nsvalue.length() != 20) { // длина номера счета не совпадает
			fail(doc, nsfield);
		}

		String bicvalue = doc.getField(bicField).getValue();
		// Left-pads the BIC so it has 9 chars for evalKey even when leading zeros were dropped.
		bicvalue = StringTools.padLeft(bicvalue, 9, '0');
		int pzn;
		try {
			pzn = getPZNFromBIC(bicvalue);
		} catch (Exception ex) {
			// Lookup failures, including an unknown BIC, become a check failure that keeps the
			// same message and cause.
			throw (ECheckFailed) new ECheckFailed(ex.getMessage()).initCause(ex);
		}

		// вычисление контрольного ключа

		int k = evalKey(nsvalue, bicvalue, pzn);
		// ненулевое контрольное число означает неверный ключ
		if (k != 0) {
			fail(doc, nsfield);
		}

	}

	// @pbean.property.name Поле БИК
	public String getBicField() {
		return bicField;
	}

	public void setBicField(String _bicField) {
		bicField = _bicField;
	}
}
