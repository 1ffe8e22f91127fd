package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.util.Properties;

import javax.swing.JTextField;

/**
 * <p>Интерфейс обработчика изменения кода расхода</p>
 */
public interface IChangeValue {

	/** Поиск значения */
	public void findValue(JTextField field, Properties state) throws Exception;
	
	/** Задание значения */
	public void setValue(String code, ExpenseData expense) throws Exception;
}
