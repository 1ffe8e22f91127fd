/*
 * Links an expense code to the "target" dictionary: findValue shows a selection dialog and copies
 * the chosen entry's CODE field into the editor, and setValue stores a code on the expense and
 * fills its name from the matching NAME. Both methods get the dictionary from getDictionary, which
 * throws ECheckFailed if it is unknown.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.ext.okdp.expense.ExpenseData;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.qrefui.DictViewDlg;
import com.priretec.qrefui.DictViewFactory;
import com.priretec.ui.OKCancelDlg;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JTextField;

public class ChangeCodeExpenseTarget implements IChangeValue
{
	/** имя справочника */
	private final String DICTIONARY_NAME = "target";

	@Override
	public void findValue(JTextField editor, Properties stateHolder) throws Exception
	{
		// найти справочник
		Dictionary dict = getDictionary();

		// открыть окно для выбора данных справочника
		DictViewDlg dlg = DictViewFactory.getDictView(editor, dict, true);

		// установиться параметры
		// вытащить выбранные значения
		DictField[] df;
		try
		{
			// Restoring and saving under one "DictViewDlg" key lets the dialog's settings persist
			// between lookups that share this stateHolder.
			dlg.restoreState(stateHolder, "DictViewDlg");

			// показать окно
			dlg.setVisible(true);

			// сохранить параметры
			dlg.saveState(stateHolder, "DictViewDlg");

			// обработка ответа пользователя
			if (dlg.getReturnStatus() != OKCancelDlg.RET_OK)
				return;

			// вытащить данные
			df = dlg.getData();
		}
		finally
		{
			// Also runs when the user cancels, so the data is released before the early return.
			dlg.closeData();
		}

		// установить выбранное значение
		for (int i = 0; i < df.length; i++)
		{
			String name = df[i].getDesc().getName();
			String value = df[i].toString();
			if (name.equalsIgnoreCase("CODE"))
			{
				editor.setText(value);
				return;
			}
		}
	}

	/**
	 * A null or blank code is still stored, but the lookup is skipped and name is left as it was.
	 */
	@Override
	public void setValue(String code, ExpenseData expense) throws Exception
	{
		// установить код
		expense.setProperty("code", code);

		// проверить код
		if (code == null || code.trim().length() == 0)
			return;

		// найти справочник
		Dictionary dict = getDictionary();
		DictionaryTable table = new DictionaryTable(dict);

		// выбрать данные
		ResultSet rs = table.select(new String[] {"CODE"}, new String[] {code}, false);
		try
		{
			if (rs.next() == false)
			{
				expense.setProperty("name", "");
				throw new ECheckFailed("Нет данных в справочнике.");
			}

			// определить название
			String text;

			try
			{
				text = rs.getString("NAME");
			}
			catch (SQLException exc)
			{
				// An unreadable NAME column gives an empty name instead of failing the lookup.
				text = "";
			}

			// установить значение
			expense.setProperty("name", text);
		}
		finally
		{
			// Only the first matching row is used; the statement is closed on every path.
			rs.getStatement().close();
		}
	}

	/**
	 * Вытащить справочник
	 * 
	 * @return справочник
	 */
	private Dictionary getDictionary() throws ECheckFailed
	{
		Dictionary dict = QuickReferens.getDictionary(DICTIONARY_NAME);
		if (dict == null)
			throw new ECheckFailed("Неизвестный справочник: " + DICTIONARY_NAME);
		return dict;
	}
}
