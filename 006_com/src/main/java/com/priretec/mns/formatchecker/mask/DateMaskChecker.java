package com.priretec.mns.formatchecker.mask;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Проверка даты по формату и, при необходимости, по диапазону */
public class DateMaskChecker extends AbstractMaskChecker {
	/** Формат даты */
	protected SimpleDateFormat sdf;

	/** начальная дата */
	protected Date startDate = null;
	/** конечная дата */
	protected Date endDate = null;

	/** Допускается ли пустое значение */
	protected boolean allowEmpty = false;

	/** Проверка только по формату */
	public DateMaskChecker(String mask) {
		this.mask = mask;
		// This constructor turns lenient parsing off, so a field out of range, such as month 13,
		// fails instead of rolling over.
		sdf = new SimpleDateFormat(mask);
		sdf.setLenient(false);
	}

	/** Проверка по формату и диапазону дат */
	public DateMaskChecker(String mask, Date startDate, Date endDate) {
		this.mask = mask;
		sdf = new SimpleDateFormat(mask);
		sdf.setLenient(false);

		this.startDate = startDate;
		this.endDate = endDate;
	}

	/** Проверка по формату и диапазону дат с допуском пустого значения */
	public DateMaskChecker(String mask, Date startDate, Date endDate,
			boolean allowEmpty) {
		this.mask = mask;
		sdf = new SimpleDateFormat(mask);
		sdf.setLenient(false);

		this.startDate = startDate;
		this.endDate = endDate;
		this.allowEmpty = allowEmpty;
	}

	/** Проверить значение */
	public boolean check(String val) {
		errorMsg = "";
		// Without allowEmpty, an empty value fails in the parse below.
		if (allowEmpty && val.length() == 0)
			return true;

		try {
			ParsePosition pp = new ParsePosition(0);
			Date date = sdf.parse(val, pp);
			// This parse overload does not throw on bad input. It sets the error index, and a
			// partial match leaves the index short of the end.
			if (pp.getIndex() != val.length() || pp.getErrorIndex() >= 0) {
				errorMsg = "Дата не соответствует формату";
				return false;
			}
			if (startDate != null) {
				// Both bounds are inclusive: a date equal to startDate or endDate passes.
				if (startDate.after(date)) {
					errorMsg = "Дата не должна быть меньше "
							+ sdf.format(startDate);
					return false;
				}
			}
			if (endDate != null) {
				if (endDate.before(date)) {
					errorMsg = "Дата не должна быть больше "
							+ sdf.format(endDate);
					return false;
				}
			}
		} catch (Exception e) {
			// SimpleDateFormat is not thread-safe, so one instance must not check values from
			// several threads at once.
			errorMsg = "Дата не соответствует формату " + mask;
			return false;
		}
		errorMsg = "";
		return true;
	}

}
