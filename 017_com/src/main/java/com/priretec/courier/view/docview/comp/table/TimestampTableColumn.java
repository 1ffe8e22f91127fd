/*
 * Date table column whose default display pattern is taken from the timestamp field type's format.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.doc.ftype.FieldTypeTimestamp;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import java.text.SimpleDateFormat;

public class TimestampTableColumn extends DateTableColumn {

	private static final long serialVersionUID = 6856192837851388201L;

	public TimestampTableColumn(ColumnViewTemplate t, int index) {
		super(t, index);
	}
	
	/**
	 * The cast throws ClassCastException if getFormat returns anything other than a
	 * SimpleDateFormat.
	 */
	protected String createDefaultPattern() {
		return ((SimpleDateFormat) new FieldTypeTimestamp().getFormat()).toPattern();
	}
}
