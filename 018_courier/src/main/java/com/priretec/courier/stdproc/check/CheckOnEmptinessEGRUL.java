/*
 * Passes a document as soon as one identifying field or group of fields is non-empty, testing them
 * in a fixed order. Otherwise it fails with no field named. Any exception while reading fields is
 * logged and rethrown as ECheckFailed with a general message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import ru.priretec.core.Log;

public class CheckOnEmptinessEGRUL extends AbstractCheckProc {
	public CheckOnEmptinessEGRUL() {
		super("Проверка заполнения ключевых полей");
	}

	@Override
	public void checkDoc(DocContent dc) throws ECheckFailed {
		try {
			// Достаточно заполнить хотя бы одно ключевое поле или группу полей
			if ((dc.getField("OGRN").getValue() != null && dc.getField("OGRN").getValue().length() > 0))
				return;
			if ((dc.getField("OGRNAFFILIATED").getValue() != null && dc.getField("OGRNAFFILIATED").getValue().length() > 0))
				return;
			if ((dc.getField("INNPERSON").getValue() != null && dc.getField("INNPERSON").getValue().length() > 0))
				return;
			if ((dc.getField("INNAFFILIATED").getValue() != null && dc.getField("INNAFFILIATED").getValue().length() > 0))
				return;
			if ((dc.getField("INN").getValue() != null && dc.getField("INN").getValue().length() > 0))
				return;
			// Address group: STREET and NUMBER must both be set, plus either CITY or SETTLEMENT;
			// for example, CITY and STREET filled without NUMBER does not pass.
			if (((dc.getField("CITY").getValue() != null && dc.getField("CITY").getValue().length() > 0) || (dc.getField("SETTLEMENT").getValue() != null && dc.getField("SETTLEMENT").getValue().length() > 0))
				&& dc.getField("STREET").getValue() != null && dc.getField("STREET").getValue().length() > 0
				&& dc.getField("NUMBER").getValue() != null && dc.getField("NUMBER").getValue().length() > 0)
				return;
			// Both names are required; LASTNAME alone does not pass.
			if ((dc.getField("LASTNAME").getValue() != null && dc.getField("LASTNAME").getValue().length() > 0) && (dc.getField("FIRSTNAME").getValue() != null && dc.getField("FIRSTNAME").getValue().length() > 0))
				return;
			if (dc.getField("FULLNAME").getValue() != null && dc.getField("FULLNAME").getValue().length() > 0)
				return;
		} catch (Exception e) {
			String errMsg = "Ошибка проверки заполнения ключевых полей";
			Log.error(errMsg, e);
			throw new ECheckFailed(errMsg);
		}
		// Reached only when every test above found its fields empty.
		fail(dc, null);
	}
}
