package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.util.Msg;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Редактор списка данных из справочника
 */
public abstract class DictionarySelectEditor extends SelectEditor
{
	/**
	 * Конструктор по умолчанию
	 */
	public DictionarySelectEditor()
	{
		// Runs from this constructor, so subclass overrides of getDictionaryName and
		// getDictionaryColumn are called before the subclass's own fields are set. They must not
		// depend on those fields.
		setList(getData());
	}

	/**
	 * Получить данные
	 * 
	 * @return массив названий
	 */
	protected List<String> getData()
	{
		// построить список
		List<String> list = new ArrayList<String>();

		// первое значение пустое
		list.add("");

		// загрузить данные
		try
		{
			// The leading "" sorts before any non-empty name, so the blank choice stays first.
			loadData(list);

			// сортировка
			Collections.sort(list);
		}
		catch (Exception exc)
		{
			// Errors are logged and shown, not thrown. The list then holds the blank entry plus
			// any rows read before the failure, unsorted.
			Msg.logStackTrace(exc);
			Msg.message(Msg.WARNING, exc.toString());
		}

		// вернуть список
		return list;
	}

	/**
	 * Вернуть имя справочника
	 * 
	 * @return имя справочника
	 */
	protected abstract String getDictionaryName();

	/**
	 * Вернуть имя используемой колонки справочника
	 * 
	 * @return имя колонки
	 */
	protected abstract String getDictionaryColumn();

	/**
	 * Загрузить данные из справочника
	 * 
	 * @param list
	 *            список названий
	 */
	private void loadData(List<String> list) throws Exception
	{
		// найти справочник
		Dictionary dict = getDictionary();
		DictionaryTable table = new DictionaryTable(dict);

		// выбрать данные
		ResultSet rs = table.select(false);
		try
		{
			// перебор строк таблицы
			while (rs.next())
			{
				// получить название используемой колонки
				String value = rs.getString(getDictionaryColumn());
				if (value != null)
				{
					list.add(value);
				}
			}
		}
		finally
		{
			// закрыть запрос
			rs.getStatement().close();
		}
	}

	/**
	 * Вытащить справочник
	 * 
	 * @return справочник
	 */
	private Dictionary getDictionary() throws Exception
	{
		Dictionary dict = QuickReferens.getDictionary(getDictionaryName());
		if (dict == null)
		{
			throw new Exception("Неизвестный справочник: " + getDictionaryName());
		}
		return dict;
	}
}
