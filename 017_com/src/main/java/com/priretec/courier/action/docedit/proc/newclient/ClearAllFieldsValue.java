/*
 * Empties a configured set of document fields and table models, but only while a guard field of
 * the document is blank. init reads the dontShowMSG flag, the guard field name, and the name
 * attributes of every clearFields and clearTables element into two lists. invoke checks the guard
 * field and may ask for confirmation in a Swing dialog owned by the parent component's window. It
 * then calls clear, which handles fields first and tables second.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Обнуление значений в полях
 */

public final class ClearAllFieldsValue extends AbstractEditProc {

	public static final String STR_CLASS_ID = "@author <developer@mail.example> \n"
			+ "$Revision: 1.2 $ Date: 06.09.2004 : 11:52:50";

	private final static Log logger = Log.getLogger(ClearAllFieldsValue.class
			.getName());

	/**
	 * Only the starting capacity of arrFields; the list grows if more field names are configured.
	 */
	private static final int INIT_CAPF = 27;

	/**
	 * Names of the document fields to empty, filled by init in element order.
	 */
	private final List arrFields = new ArrayList(INIT_CAPF);

	private static final int INIT_CAPM = 3;

	/**
	 * Names of the table views whose models get emptied, filled by init in element order.
	 */
	private final List arrTables = new ArrayList(INIT_CAPM);

	private static final String STR_NUL_MSG = "Обнуление значений в полях.";

	private static final String MESSAGE_WANNA = "Действительно хотите очистить текущий блок данных?";

	private final static String TITLE_AGREEMENT = "Подтверждение";

	/**
	 * These belong to each instance and are set by its init.
	 */
	private boolean isNeedToShowMSG = true;
	/**
	 * имя поля, при непустом значении которого обнуление не происходит
	 */
	private String nullFieldName = "";
	

	/**
	 * cconstructor
	 */

	public ClearAllFieldsValue() {

		super(STR_NUL_MSG);
	}

	/*
	 * @see com.priretec.courier.action.docedit.AbstractEditProc#init(Element)
	 */
	public final void init(final Element elem) {

		super.init(elem);

		// Boolean.valueOf is true only for "true" in any case. A missing attribute gives "", so
		// the dialog is shown unless dontShowMSG is set to true.
		isNeedToShowMSG = !Boolean.valueOf(elem.getAttribute("dontShowMSG"))
				.booleanValue();

		// имя поля, при непустом значении которого обнуление не происходит
		nullFieldName = Utils
				.setDefaultValue(elem, "nullFieldName", "SYSTEMNAME");

		// loading fields
		NodeList paramList = elem.getElementsByTagName("clearFields");

		// getElementsByTagName finds matching elements at any depth, in document order. init only
		// appends, so a second init call adds the names again.
		for (int i = 0; i < paramList.getLength(); i++) {

			// params
			Element el = (Element) paramList.item(i);

			// add to list
			arrFields.add(el.getAttribute("name"));
		}

		// loading tables
		paramList = elem.getElementsByTagName("clearTables");

		for (int i = 0; i < paramList.getLength(); i++) {

			// params
			Element el = (Element) paramList.item(i);

			// add to list
			arrTables.add(el.getAttribute("name"));
		}
	}

	private void clear(final IEditActionAccess iEAA, final DocContent docCon) {

		String tmpVal = "";

		// clear fields
		for (Iterator it = arrFields.iterator(); it.hasNext();) {

			tmpVal = (String) it.next();

			// An empty name ends the whole clear, tables included. Example: fields [A, "", B] with
			// table [T] clears only A.
			if ("".equals(tmpVal)) {
				return;
			}

			// nullize field
			docCon.getField(tmpVal).setValue("");
		}

		// nullize tables
		for (Iterator it = arrTables.iterator(); it.hasNext();) {

			tmpVal = (String) it.next();

			if ("".equals(tmpVal)) {
				return;
			}

			// The view's component must be a JTable whose model is a DocTableModel; otherwise the
			// casts throw ClassCastException.
			final IDocTableView tableView = iEAA.getTableView(tmpVal);
			final JTable jTable = (JTable) tableView.getComponent();
			final DocTableModel docTableModel = (DocTableModel) jTable
					.getModel();
			// Rows are removed from the model itself, not just from the JTable.
			TableUtils.removeAll(docTableModel);
		}
	}

	/*
	 * @see com.priretec.courier.action.docedit.IEditProc#invoke(com.priretec.courier.action.docedit.IEditActionAccess,
	 *      com.priretec.courier.doc.DocContent, java.lang.String)
	 */
	public final void invoke(final IEditActionAccess iEAA,
			final DocContent docCon, final String value) {

		logger.fine(">>> ClearAllFieldsValue.invoke ");
		logger.fine(" = '" + this + "'");

		// parent window for the confirmation dialog
		final Component component = iEAA.getParentComponent();
		final Window parent = UITools.getComponentOwner(component);

		// если поле nullFieldName заполнено, обнуление не происходит
		String val = "";

		// With an empty nullFieldName nothing is ever cleared, because the guard test below is
		// never reached.
		if (!"".equals(nullFieldName)) {

			// Trimmed, so a guard value of "  " counts as blank and allows clearing, while "ABC"
			// blocks it.
			val = docCon.getField(nullFieldName).getValue().trim();

			if ("".equals(val)) {

				if (isNeedToShowMSG) {

					int c = JOptionPane
							.showConfirmDialog(parent, MESSAGE_WANNA,
									TITLE_AGREEMENT, JOptionPane.YES_NO_OPTION);

					// Answering No or closing the dialog leaves every
					// value as it is.
					if (JOptionPane.YES_OPTION == c) {
						clear(iEAA, docCon);
					}
				} else {

					// With dontShowMSG true, clearing happens at once without asking.
					clear(iEAA, docCon);
				}
			}
		}
	}

	private String getFieldValue(DocContent docContent, String name) {

		DocField field = docContent.getField(name);

		Doc theDoc = docContent.getOwnedDoc();

		DocType theDocType = theDoc.getType();

		DocFieldInfo theDocFieldInfo = theDocType.getFieldInfo(name);

		String fieldType = theDocFieldInfo.getFieldType();

		System.out.println(this
				+ ".getFieldValue : Содержимое поля [ " + name + " = "
				+ field.getValue() + "] Тип поля = " + fieldType);

		return field.getValue();
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append("{");
		sb
				.append("arrFields=")
				.append(
						(arrFields == null) ? null
								: ("size:" + arrFields.size())
										+ arrFields);
		sb
				.append(", arrTables=")
				.append(
						(arrTables == null) ? null
								: ("size:" + arrTables.size())
										+ arrTables);
		sb.append(", STR_NUL_MSG='").append(STR_NUL_MSG).append("'");
		sb.append(", MESSAGE_WANNA='").append(MESSAGE_WANNA).append("'");
		sb.append(", TITLE_AGREEMENT='").append(TITLE_AGREEMENT).append("'");
		sb.append(", isNeedToShowMSG=").append(isNeedToShowMSG);
		sb.append(", nullFieldName='").append(nullFieldName)
				.append("'");
		sb.append('}');
		return sb.toString();
	}
}
