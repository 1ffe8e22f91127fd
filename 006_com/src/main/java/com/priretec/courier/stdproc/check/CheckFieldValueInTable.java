/*
 * Requires at least one row of a table to have its checkField value equal to "true", unless the
 * configured bsh expressions say to ignore the check. init reads the table and field names and
 * configures a BshEvaluator. checkDoc binds the document, evaluates, logs expression errors and
 * then scans the rows.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.BshEvaluator;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CheckFieldValueInTable extends AbstractCheckProc {

	/** Вычислитель bsh-выражений. */
	protected BshEvaluator bshEvaluator = new BshEvaluator();
	/** Имя таблицы */
	private String tableName;
	/** Поле с признаком найденности*/
	private String checkField;


	/**
	 * Конструктор
	 */
	public CheckFieldValueInTable() {
		super("Проверка значения поля в таблице");
	}
	
	/** {@inheritDoc} */
	public void init(final Element xnode) {
		super.init(xnode);
		
		tableName = xnode.getAttribute("table");
	    checkField = xnode.getAttribute("checkField");
	    
	    
		try {
			// An init failure is only logged, so the procedure is still created and used.
			bshEvaluator.init(xnode);
		} catch (BshEvaluator.InitException e) {
			// логируем
			Msg.logStackTrace(e);
		}
		
	}

	@Override
	public void checkDoc(final DocContent dc) throws ECheckFailed {
		try {
			bshEvaluator.setDocContent(dc);
		} catch (BshEvaluator.InitException e) {
			MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.", e);
			Msg.logStackTrace(e);
			// If the document cannot be bound, an error dialog is shown and the check passes.
			return;
		}
		boolean find = false;
		
		final BshEvaluator.Result evaluate = bshEvaluator.evaluate();
		// логируем ошибки, которые вызвали выполнение bsh-выражений 
		for (Exception ex : evaluate.getErrors()) {
			Msg.logStackTrace(ex);
		}
		// An ignore result skips the table scan entirely; check messages from the evaluator are
		// not used by this procedure.
		if (evaluate.isIgnore()) {
			return;
		}
		
		// A missing table fails in the same way as a table with no "true" row.
		final IDocTable table = dc.getTable(tableName);
		if (table != null) {
			final Iterator rows = table.getRows();
			while (rows.hasNext()) {
				final ITableRow current = (ITableRow) rows.next();
				if (current != null) {
					final Object vl = current.getValue(checkField);
					// A row counts as found when its value prints as "true"; one such row is
					// enough, although the loop continues to the end.
					if (vl != null && vl.toString().equals("true"))
					{
						find = true;
					}
				}
			}
			if (!find)
				fail(dc, checkField);
		}
		else
			fail(dc, checkField);
	}
}
