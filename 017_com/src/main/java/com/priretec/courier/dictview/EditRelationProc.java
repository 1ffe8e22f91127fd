/*
 * Edit procedure that fills document fields by picking a record from a related dictionary. invoke
 * resolves the column for the source or invoked field, opens a selection dialog on the relation's
 * table, and copies the chosen record's cells into the document by system column name. Any
 * failure, including a wrong access type, is shown as an error message.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Iterator;

import org.w3c.dom.Element;

public class EditRelationProc extends AbstractEditProc {

	/**
	 * An empty value means the field the procedure was invoked on is used.
	 */
	private String source = "";

	public EditRelationProc() {
		super("Выбор из связанного справочника");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		// The DOM returns an empty string for an absent attribute, so a missing source falls back
		// to the invoked field.
		source = xnode.getAttribute("source");
	}

	public void invoke(IEditActionAccess _acc, DocContent dc, String fieldName) {
		String field = (source.length() == 0) ? fieldName : source;
		try {
			// The access object must also implement IDictEditActionAccess; otherwise the cast
			// throws and the error is shown by the catch below.
			IDictEditActionAccess acc = (IDictEditActionAccess) _acc;
			TableColumn column = acc.getTableColumnByName(field);
			if (column == null) {
				throw new Exception("Неизвестное имя колонки: \"" + field + "\"");
			}
			
			Relation relation = column.getRelation();
			Table table = relation.getTable();
			SelectPath path = new SelectPath(table);

			Window parent = UITools.getComponentOwner(acc.getParentComponent());
			DictSelectDlg dlg;
			// Any owner that is not a Frame is cast to Dialog.
			if (parent instanceof Frame) {
				dlg = new DictSelectDlg((Frame) parent, path);
			} else {
				dlg = new DictSelectDlg((Dialog) parent, path);
			}
			dlg.restoreState(acc.getStateHolder(), "DictSelectDlg");
			dlg.setVisible(true);
			dlg.saveState(acc.getStateHolder(), "DictSelectDlg");

			// The document changes only when the user confirms with status RET_OK and a target record
			// is selected.
			if (dlg.getReturnStatus() == DictSelectDlg.RET_OK) {
				Selection sel = dlg.getSelection();
				TableRecord record = sel.getTargetRecord();
				if (record != null) {
					// The chosen record is translated through the relation for this column before
					// its cells are copied.
					copyRecordToDC(relation.translateRelatedRecord(column, record), dc);
				}
			}

		} catch (Throwable ex) {
			MsgBox.showErrorMessage(_acc.getParentComponent(),
					"Ошибка редактирования",
					ex);
		}
	}
	
	private void copyRecordToDC(TableRecord record, DocContent dc) {
		// Each cell sets the document field that has its column's system name, using the cell's
		// string value.
		Iterator i = record.getCells();
		while (i.hasNext()) {
			TableCell cell = (TableCell) i.next();
			dc.getField(cell.getColumn().getSystemColumnName())
					.setValue(cell.getValueAsString());
		}
	}
}
