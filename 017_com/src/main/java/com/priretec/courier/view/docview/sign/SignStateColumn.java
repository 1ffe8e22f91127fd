package com.priretec.courier.view.docview.sign;

import com.priretec.courier.doc.sign.ISignInfo;

/**
 * Колонка таблицы с состоянием подписи
 */
public class SignStateColumn extends AbstractSignColumnInfo {

	protected SignStateColumn(String columnName, String columnToolTip) {
		super(columnName, columnToolTip);
	}
	
    /**
     * Вернуть значение колонки таблицы с подписями, созданное для указанной подписи
     * @param sign - подпись
     * @return значение соответствующей колонки таблицы с подписями
     */	
	public Object getValue(ISignInfo sign) {
		// An unchecked sign shows "?", and its check result is only read once it is checked.
		return !sign.isChecked() ? "?" : sign.getCheckResult();
	}

}
