package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.ext.fill.dict.KvdToTableRow;
import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.util.Properties;

import javax.swing.JTextField;

/**
 * Обработчик редактирования и заполнения расходов ав-ля по коду цели расхода
 */
public class ChangeCodeExpenseRkvdp implements IChangeValue
{
	/**
	 * Найти код расходов
	 */
	@Override
	public void findValue(JTextField editor, Properties stateHolder) throws Exception
	{
		// построить заполнителя расходов
		KvdToTableRow filler = new KvdToTableRow();

		// заполнить поля
		filler.setVisitor(new FillEditor(editor));
		filler.addField("", ".code");

		// State key "FindKVD", separate from the keys the other handlers use.
		filler.setState(editor, stateHolder, "FindKVD");
		filler.setSelectAny(true);
		filler.setWebDepth(3);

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
		KvdToTableRow filler = new KvdToTableRow();

		// заполнить поля
		filler.setVisitor(new FillExpense(expense));
		// Keyed on "codeNext" and "nameNext", so this handler never touches the expense's "code"
		// or "name".
		filler.addKeyField("codeNext", "");
		filler.addField("nameNext", ".value", 200);

		// Set before fillCheck, which looks up by this key field.
		expense.setProperty("codeNext", code);

		// заполнить запись по ключу
		filler.fillCheck(0);
	}
}
