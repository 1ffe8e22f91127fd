package com.priretec.courier.ext.process.bridge;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.process.AbstractDocListProcess;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Связка документа с запланированной процедурой.
 */
public class BridgePlanContest extends AbstractDocListProcess {

	/** Имя поля класса ProcedureTable, описавающее текущую процедуру */
	private static final String FIELD_NAME = "PROCNUMBERSYSTEM";
	
	/** Диалоговое окно */
	private DialogFactory factory;
	
	/**
	 * Конструктор класса.
	 * 
	 */
	public BridgePlanContest() {
		super();
	}
	
	/**
	 * The dialog is built once here, before delegating to the base implementation, so every
	 * document in this run reuses the same dialog and its saved layout.
	 */
	public List<ProcessResult> execute (IProgressIndicator pi, List<Doc> docList) throws Exception {
		startInit();
		return super.execute(pi, docList);
	}	// execute

	
	/**
	 * Выполнить обработку документов.
	 * 
	 * <br>1) Проверяем наличие поля.
	 * <br>2) Показываем пользователю диалоговое окно и получаем от него новое значение поля.
	 * <br>3) Выставялем новое значение в документе и сохраняем документ.
	 *
	 * @param doc документ для обработки
	 * 
	 * @return <b>true</b>  всё выполнено успешно;<br>
	 *         <b>false</b> выполнение отменено пользователем.
	 * 
	 * @exception Exception документ не содержит поле класса ProcedureTable или ошибка сохранения документа
	 */
	public boolean execute (Doc doc) throws Exception {
		// Throws ECheckFailed before any prompt is shown, so a document without the field never
		// reaches the dialog.
		validateHaveField(doc);
		
		// A non-blank current value needs the user's consent. Answering No or Cancel returns false
		// before the dialog opens.
		if (!isChangeField(doc)){
			return false;
		}
		
		factory.show();
		
		// Closing the dialog without a selection still returns true, and the document is left
		// unchanged.
		if (factory.isProcedireSelect()) {
			// Устанавливаем новое значение поля
			String	newValue	= factory.getProcedure();
			String	oldValue	= getFieldValue(doc);
			
			// If nothing was picked, or the pick equals the stored value, both the second prompt
			// and the save are skipped.
			if (newValue != null && !newValue.equals(oldValue)) {
				if (!isChangeValue(doc, oldValue)) {
					return false;
				}
				try {
					changeValue (doc, newValue);
					DocumentFactory.getInstance().saveDocument(doc, false);
				} catch (Exception e) {
					// Вернуть прежнее значение
					changeValue (doc, oldValue);
					throw e;
				}
			}
		}
		
		return true;
	}	// execute
	
	
	/**
	 * Writes the value to the header field and to every row of each table column whose name
	 * matches, ignoring case. A table with 3 rows gets 3 writes.
	 */
	private void changeValue (Doc doc, String value) {
		doc.getContent().getField(FIELD_NAME)
				.setValue(value);
		Iterator<IDocTable> it = doc.getContent().getTables().iterator();
		while (it.hasNext()) {
			IDocTable	table	= it.next();
			String[]	names	= table.columnNames();
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				if (FIELD_NAME.equalsIgnoreCase(name)) {
					changeValue(table, name, value);
				}
			}
		}
	}
	
	/**
	 * Rows are addressed from 0 to getRowCount()-1, so an empty table gets no writes.
	 */
	private void changeValue (IDocTable table, String column, String value) {
		int size = table.getRowCount();
		for (int i = 0; i < size; i++) {
			table.setValue(value, i, column);
		}
	}
	
	/**
	 * Получить значение поля класса ProcedureTable.
	 * 
	 * @param doc документ для обработки 
	 * 
	 * @return значение поля
	 */
	private String getFieldValue (Doc doc) {
		// Assumes the field exists; execute checks this first with validateHaveField.
		return doc.getContent().getField(FIELD_NAME).getValue();
	}
	
	// Validators
	
	/**
	 * Проверить наличие поля.
	 * 
	 * @param doc документ для обработки
	 * 
	 * @exception ECheckFailed документ не содержит поле
	 */
	private void validateHaveField (Doc doc) throws ECheckFailed {
		if (!doc.getContent().getFields().have(FIELD_NAME)) {
			String msg = MessagesGZ.getString("process.BridgePlanContest.noHaveField", 
					doc.getType().getName(), FIELD_NAME);
			throw new ECheckFailed (msg);
		}
	}
	
	/**
	 * Спросить у пользователя разрешения на изменение поля в документе.
	 * 
	 * @param doc документ для обработки
	 * 
	 * @return <b>true</b>  пользователь согласился;<br>
	 *         <b>false</b> пользователь отказался.
	 */
	private boolean isChangeField (Doc doc) {
		String value = getFieldValue (doc);
		
		// A null, empty or whitespace-only value counts as unset and is overwritten without
		// asking.
		if (value != null && value.trim().length() != 0) { 
			String title = MessagesGZ.getString("process.BridgePlanContest.changeTitle");
			String msg   = MessagesGZ.getString("process.BridgePlanContest.changeMessage", 
					               				doc.getType().getName(), doc.toString());
			// Yes allows the change. No skips only this document. Cancel also marks the whole run
			// as cancelled. Closing the window is treated like No.
			int res	 = JOptionPane.showConfirmDialog(
					getRule().getActionAccess().getParentComponent(), msg,
				    title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			
			// Если пользователь выбрал "Отменить обработку", то запоминаем это.
			if (res == JOptionPane.CANCEL_OPTION) {
				setCancelProcess(true);
			}
			
			return (res == JOptionPane.YES_OPTION);
		}
		
		return true;
	}	// isChangeField
	
	private void startInit () throws Exception {
		// The factory's document list is never set, so the dialog starts empty and fills its list
		// from the search tab.
		factory = new DialogFactory();
		factory.setAcc(getRule().getActionAccess());
		// This name is the key prefix under which the dialog layout is saved and restored.
		factory.setPattern("BridgePlanContest");
		factory.createDialog();
	}
	
	private boolean isChangeValue (Doc doc, String value) {
		if (value != null && value.trim().length() != 0) { 
			String title = MessagesGZ.getString("process.BridgePlanContest.changeTitle");
			String msg   = MessagesGZ.getString("process.BridgePlanContest.changeValue", 
					               				doc.getType().getName(), doc.toString());
			// Only Yes proceeds. Any other answer, including closing the window, skips this
			// document without cancelling the run.
			int res	 = JOptionPane.showConfirmDialog(
					getRule().getActionAccess().getParentComponent(), msg,
				    title, JOptionPane.YES_NO_OPTION);
			
			return (res == JOptionPane.YES_OPTION);
		}
		
		return true;
	}
	
}	// class BridgePlanContest
