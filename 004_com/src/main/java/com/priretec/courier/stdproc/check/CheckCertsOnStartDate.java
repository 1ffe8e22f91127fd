/*
 * Reuses the table certificate check but rejects keys whose certificate begin date is still in the
 * future. A key that starts now or earlier passes.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.sign.SignKey;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Проверка вступления в действие сертификатов
 */
public class CheckCertsOnStartDate extends CheckCertsOnValid{
	
	public CheckCertsOnStartDate() {
		super();
		// Only the suffix changes, so messages keep the inherited prefix.
		MESSAGE_SUFFIX = "\" еще не вступил в действие";
	}
	
	@Override	
	public boolean checkKey(SignKey key) {
		Calendar now = new GregorianCalendar();
		Calendar keyStartDate = new GregorianCalendar();
		keyStartDate.setTime(key.getInfo().getBeginDate());
		
		boolean keystartsLater = now.before(keyStartDate);
		
		return !keystartsLater;
	}
	
}
