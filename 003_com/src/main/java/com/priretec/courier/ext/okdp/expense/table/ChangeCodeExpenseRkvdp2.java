package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.ext.fill.dict.DictToTableRow;
import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.util.Properties;

import javax.swing.JTextField;

/**
 * Обработчик редактирования и заполнения расходов ав-ля по коду
 */
public class ChangeCodeExpenseRkvdp2 implements IChangeValue
{
	/** имя справочника */
	private static final String DICT_NAME = "view_pr_n2";

	/** код справочника */
	private static final String DICT_KEY = "CODE";

	/** имя ключа в таблице расходов */
	private static final String EXPENSE_KEY = "code";

	/** поле значения в справочнике */
	private static final String DICT_VALUE = "name";

	/** поле значения в расходе */
	private static final String EXPENSE_VALUE = "name";

	/** разделитель поиска родителей */
	private static final String PATH_RELATION = "razdel";

	/**
	 * Найти код расходов
	 */
	@Override
	public void findValue(JTextField editor, Properties stateHolder) throws Exception
	{
		// построить заполнителя расходов
		DictToTableRow filler = new DictToTableRow();

		// заполнить поля
		filler.setVisitor(new FillEditor(editor));
		// Same dictionary and key column as setValue, so a code picked here is one setValue can
		// find.
		filler.setDictionary(DICT_NAME);
		filler.addField("", DICT_KEY);

		// Shares the "DictViewDlg" state key with the dialog-based handlers.
		filler.setState(editor, stateHolder, "DictViewDlg");

		// Uses the same relation as setValue. Change both together.
		filler.setPathRelation(PATH_RELATION);

		// поиск и заполнение
		filler.find(0);
	}

	/**
	 * Определить расходы по их коду
	 * 
	 * @param code
	 *            код
	 */
	@Override
	public void setValue(String code, ExpenseData expense) throws Exception
	{
		// построить заполнителя расходов
		DictToTableRow filler = new DictToTableRow();

		// заполнить поля
		filler.setVisitor(new FillExpense(expense));
		filler.setDictionary(DICT_NAME);
		// Expense "code" is matched against dictionary CODE, and the expense "name" is filled from
		// dictionary "name".
		filler.addKeyField(EXPENSE_KEY, DICT_KEY);
		filler.addField(EXPENSE_VALUE, DICT_VALUE);

		filler.setPathRelation(PATH_RELATION);

		// установить код основного расхода
		expense.setProperty(EXPENSE_KEY, code);

		// заполнить запись по ключу
		filler.fillCheck(0);
	}
}
