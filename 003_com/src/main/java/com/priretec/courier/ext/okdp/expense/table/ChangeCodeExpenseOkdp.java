package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.ext.fill.dict.OkdpToTableRow;
import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.util.Properties;

import javax.swing.JTextField;

/**
 * Обработчик редактирования и заполнения расходов ав-ля по коду документа
 */
public class ChangeCodeExpenseOkdp implements IChangeValue
{
	/**
	 * Найти код расходов
	 */
	@Override
	public void findValue(JTextField editor, Properties stateHolder) throws Exception
	{
		// построить заполнителя расходов
		OkdpToTableRow filler = new OkdpToTableRow();

		// заполнить поля
		filler.setVisitor(new FillEditor(editor));
		// Only the ".code" value of the chosen record is mapped, with an empty target name, for
		// the editor visitor.
		filler.addField("", ".code");

		// Dialog state is kept under "FindOKDP", apart from the "DictViewDlg" key.
		filler.setState(editor, stateHolder, "FindOKDP");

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
		OkdpToTableRow filler = new OkdpToTableRow();

		// заполнить поля
		filler.setVisitor(new FillExpense(expense));
		filler.addKeyField("code", "");
		filler.addField("name", ".value", 200);
		filler.addField("className", "TYPE_CLASS.value", 200);

		// Set before fillCheck, which looks up by the "code" key field.
		expense.setProperty("code", code);

		// заполнить запись по ключу
		filler.fillCheck(0);
	}
}
