/*
 * Checks measurement codes against the "mes" dictionary: findValue lets the user choose an entry
 * in a dialog and puts its Usl field into the editor, while setValue only checks that a row with
 * that Usl value exists. setValue never writes to the expense; it throws ECheckFailed when no row
 * matches.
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
import java.util.Properties;

import javax.swing.JTextField;

public class ChangeCodeMeas implements IChangeValue
{
	/** имя справочника */
	private final String DICTIONARY_NAME = "mes";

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
			// The dialog's settings are restored and saved under the "DictViewDlg" key of the
			// shared stateHolder.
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
			// Runs on cancel as well, so the dialog's data is always released.
			dlg.closeData();
		}

		// установить выбранное значение
		for (int i = 0; i < df.length; i++)
		{
			String name = df[i].getDesc().getName();
			String value = df[i].toString();
			// Matching ignores case; if no Usl field is present, the editor keeps its text.
			if (name.equalsIgnoreCase("Usl"))
			{
				editor.setText(value);
				return;
			}
		}
	}

	/**
	 * A null or blank code is accepted without any lookup.
	 */
	@Override
	public void setValue(String code, ExpenseData expense) throws Exception
	{
		// проверить код
		if (code == null || code.trim().length() == 0)
			return;

		// найти справочник
		Dictionary dict = getDictionary();
		DictionaryTable table = new DictionaryTable(dict);

		// выбрать данные
		ResultSet rs = table.select(new String[] {"Usl"}, new String[] {code}, false);
		try
		{
			if (rs.next() == false)
				throw new ECheckFailed("Нет данных в справочнике.");
		}
		finally
		{
			// Closing the statement here frees the query whether or not a row was found.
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
