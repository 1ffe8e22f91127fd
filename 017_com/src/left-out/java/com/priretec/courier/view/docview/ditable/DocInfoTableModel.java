/*
 * Holds a list of Doc objects as the rows of a Swing table and builds the table's columns from the
 * documents' types. setData, addDocInfo and removeDocInfo register the model as a change listener
 * on the documents they take in. They then rebuild the column lists through updateRowsInfo and
 * fire a structure change. The column lists are addColumns, columnTypes and columnTips, and they
 * are kept in step by index. Column definitions come from a DocTableForm for each type, cached in
 * docForms. Between beginPacketAction and endPacketAction, adding or removing a document skips the
 * rebuild, and endPacketAction then does it once.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.sml.SMLManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

public class DocInfoTableModel extends AbstractDocInfoTableModel {

	private static final long serialVersionUID = 2225234761441906846L;

	public DocInfoTableModel() {
		this(null);
	}

	public DocInfoTableModel(List di) {
		// Both flags are read once, here; they decide whether updateRowsInfo adds the lock column
		// "L" and the check column "C".
		workingWithSML = SMLManager.getInstance().isWorkWithSML();
		separateSignFromCheck = ConfigProp.getDefaultConfig().getProperty("SeparateSignFromCheck", false);
		setData(di);
	}

	public Doc getDocInfo(int row) {
		Doc result = null;
		// A negative row, a row past the end or a missing list gives null rather than an
		// exception.
		if( row >= 0  &&  diList != null  &&  row < diList.size() )
			result = (Doc) diList.get(row);
		return result;
	}

	public int indexOf(Doc doc) {
		int result = -1;
		if( diList != null )
			result = diList.indexOf(doc);
		return result;
	}

	public boolean contains(Doc doc) {
		boolean result = false;
		if( diList != null )
			result = diList.contains(doc);
		return result;
	}

	public List getData() {
		return diList;
	}

	/*
	**	Помещаем информацию о документах в модель:
	**	--------------------------------------------------------
	*/
	public void setData(List di) {
		// The model stops listening to the old documents before the list is replaced, so dropped
		// documents no longer notify it; with a null list both listener steps do nothing.
		removeDocsListener();
		diList = di;
		addDocsListener();
		updateRowsInfo();
		fireTableStructureChanged();
	}

	public void addDocInfo(Doc newDoc) {
		if( newDoc != null ) {
			newDoc.addDocChangeListener(this);
			if( diList != null ) {
				diList.add(newDoc);
				int index = diList.size() - 1;
				fireTableRowsInserted(index, index);
				// During a packet action the column rebuild waits for endPacketAction.
				if( !blockDocChangeUpdate ) {
					updateRowsInfo();
					fireTableStructureChanged();
				}
			}
		}
	}

	public void removeDocInfo(Doc doc) {
		if( doc != null ) {
			doc.removeDocChangeListener(this);
			if( diList != null ) {
				// The index is taken before removal so the deletion event reports the row the
				// document held.
				int docIndex = diList.indexOf(doc);
				if( docIndex >= 0 ) {
					diList.remove(doc);
					fireTableRowsDeleted(docIndex, docIndex);
					if( !blockDocChangeUpdate ) {
						updateRowsInfo();
						fireTableStructureChanged();
					}
				}
			}
		}
	}


	/*
	**	Внутренние элементы для получения информации о полях:
	**	--------------------------------------------------------
	*/

	/*
	**	Удаляем из списков имен, типов и подсказок все колонки,
	**	кроме колонок с иконками.
	*/
	private void clearColumns() {
		// i tracks the position in the parallel name and tip lists and only advances past kept
		// entries, because each removal shifts the next entry into the same index. Example: types
		// [Icon, String, Icon] keep index 0 (i becomes 1), remove index 1 with i staying 1, then
		// keep the second icon at index 1.
		int i = 0;
		for (Iterator it = columnTypes.iterator(); it.hasNext();) {
			Class cls = (Class) it.next();
			// An entry is kept when its type is IconColumn or a supertype of it; every other entry
			// is removed from all three lists.
			if (cls.isAssignableFrom(AbstractDocInfoTableModel.IconColumn.class)) {
				i++;
			} else {
				it.remove();
				addColumns.remove(i);
				columnTips.remove(i);
			}
		}
	}


	public void updateRowsInfo() {
		clearColumns();
		// The contains check keeps a second "L" column from being added when clearColumns kept an
		// earlier one; "C" is handled the same way.
		if (workingWithSML && !addColumns.contains("L")) {
			addColumns.add("L");
			columnTypes.add(ImageIcon.class);
			columnTips.add("Документ заблокирован");
		}
		if (separateSignFromCheck && !addColumns.contains("C")) {
			addColumns.add("C");
			columnTypes.add(ImageIcon.class);
			columnTips.add("Документ успешно проверен");
		}
		// Добавляем информацию в зависимости от типа документа
		if( diList != null ) {
			// For each document, its folder form's columns are added first and then its type's
			// table form columns; a name already present is not added again, so documents of one
			// type share their columns.
			Object[] docs = diList.toArray();
			for( int i=0; i<docs.length; i++ ) {
				Doc doc = (Doc) docs[i];
				addFolderFormColumns(doc);
				addDocFormInfo(doc);
			}
		}
	}

	private void addDocFormInfo(Doc di) {
		DocType docType = di.getType();
		DocTableForm form = getDocTableForm(docType);
		if (form != null) {
			int nfc = form.getColumnsCount();
			for (int fc = 0; fc < nfc; fc++) {
				String cname = form.getColumnName(fc);
				// A name already in use must have the same value class; a mismatch only produces a
				// message, and the existing column keeps its type.
				if (addColumns.contains(cname)) {
					int index = addColumns.indexOf(cname);
					try {
						Class type = (Class) columnTypes.get(index);
						if (!type.equals(form.getFieldType(cname).getObjectClass())) {
							Msg.message(1, "Тип поля \"" + cname + "\" в форме " + docType.getID() + " отличен от требуемого");
						}
					} catch (IndexOutOfBoundsException e) {
						// Reached when a name is in addColumns without a matching entry in
						// columnTypes; only the name is printed.
						System.err.println(cname);
					}
				} else {
					addColumns.add(cname);
					columnTypes.add(form.getFieldType(cname).getObjectClass());
					columnTips.add(form.getFieldToolTip(cname));
				}
			}
		}
	}


	private DocTableForm getDocTableForm(DocType docType) {
		DocTableForm form = (DocTableForm) docForms.get(docType.getID());
		if (form == null) {
			try {
				// When the table view is not found, the form stays null and this type contributes
				// no columns.
				form = DocTableForm.getTableForm(docType);
			} catch (FileNotFoundException e) {
			} catch (Exception ex) {
				Msg.message(2, "Ошибка загрузки табличной формы для типа " + docType.getID() + ": " + ex);
				Msg.logStackTrace(ex);
				// Any other load failure puts an empty form in its place; because that form is
				// cached, the error is reported only once for each type.
				form = new DocTableForm(docType);
			}
			docForms.put(docType.getID(), form);
		}
		return form;
	}

	public void beginPacketAction() {
		blockDocChangeUpdate = true;
	}

	public void endPacketAction() {
		blockDocChangeUpdate = false;
		// Rebuilds the columns once for every change made since beginPacketAction, then fires both
		// structure and data events.
		updateRowsInfo();
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	private void addDocsListener() {
		if( diList != null ) {
			for (Iterator it = diList.iterator(); it.hasNext();) {
				((Doc) it.next()).addDocChangeListener(this);
			}
		}
	}

	private void removeDocsListener() {
		if( diList != null ) {
			for (Iterator it = diList.iterator(); it.hasNext();) {
				((Doc) it.next()).removeDocChangeListener(this);
			}
		}
	}
}
