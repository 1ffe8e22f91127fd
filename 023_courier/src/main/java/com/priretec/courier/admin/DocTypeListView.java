/*
 * Plugs document types into the bean list editing view, opening DocTypePropertyDlg in add or edit
 * mode with a separate help id for each. Deleting first refuses types that still have registered
 * documents or are used by processing rules. It then notifies StateFlags when the current user's
 * group holds a permission on the type, deletes the type and fires a beanDeleted property change.
 */
package com.priretec.courier.admin;

import com.priretec.courier.admin.event.DocTypesChangeEvent;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypePermission;
import com.priretec.courier.doc.DocTypePermissionCollection;
import com.priretec.courier.doc.User;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.sum2str.Sum2Str;

import java.awt.Window;
import java.security.Permission;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class DocTypeListView extends ExternalBeanListEditView<DocType> {
	private static final long serialVersionUID = -9033455345922497841L;

	public DocTypeListView(DBMS dbms) throws Exception {
		super(DocType.class, dbms);
	}
	
	@Override
	protected OKCancelDlg createAddDlg(Window owner, DocType bean, HelpBroker HB) throws Exception{
		return new DocTypePropertyDlg(owner, bean, true, "com.priretec.courier.admin.DocTypePropertyDlg.Add", HB);
	}
	
	@Override
	protected OKCancelDlg createEditDlg(Window owner, DocType bean, HelpBroker HB) throws Exception {
		return new DocTypePropertyDlg(owner, bean, false, "com.priretec.courier.admin.DocTypePropertyDlg.Edit", HB);
	}
	
	/**
	 * Удаляет тип документа.
	 */
	@Override
	protected boolean deleteBean(DocType docType) throws Exception {
		// Any exception from the checks or the delete is shown to the user as an error dialog and
		// turns into false. Callers see failure only through the return value.
		boolean result = false;
		try {
			checkCreatedDocs(docType);
			checkRulesUsage(docType);
			// The change flag is raised before the delete, so it stays raised even if the delete
			// itself then fails.
			setChangedFlag(docType);
			Session.getCoreManager().delete(docType);
			firePropertyChange("beanDeleted", null, docType);
			result = true;
		} catch (Exception exc) {
			JOptionPane.showMessageDialog(this, exc.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}

	private void setChangedFlag(DocType docType) throws SQLException {
		User user = Session.getSession().getCurrentUser();
		DocTypePermissionCollection perms = DocTypePermissionCollection.getGroupPermissions(user.getUserGroup());
		Enumeration<Permission> en = perms.elements();
		while (en.hasMoreElements()) {
			DocTypePermission perm = (DocTypePermission)en.nextElement();
			if (perm.getTypeDBID() == docType.getDBID()) {
				DocTypesChangeEvent evt = new DocTypesChangeEvent(user.getUserGroup());
				StateFlags.getInstance().dataStructureChanged(evt);
				// One matching permission is enough, so the loop stops after firing a single
				// event.
				break;
			}
		}
	}

	private void checkRulesUsage(DocType docType) throws Exception {
		boolean rulesExist = Session.getCommonManager().getRuleManager().isUsageDocType(docType);
		if (rulesExist) {
			throw new BadParameterException("Установлены правила обработки документов данного типа.\nСначала необходимо удалить все правила обработки документов\nданного типа в операциях.");
		} 
	}

	private void checkCreatedDocs(DocType docType) throws Exception {
		int n = Session.getCoreManager().getDocTypeManager().getNumOfTypedDocs(docType);
		// A zero count passes silently. Any positive count aborts the delete with a
		// BadParameterException carrying the message.
		if (n > 0) {
			String desc = "1,документ,документа,документов";
			Sum2Str s2s = Sum2Str.getInstance(desc, new Locale("ru", "RU"));
			// The verb agrees with the count: n of 1 uses the singular form, any larger n the
			// plural.
			String belong = (n == 1) ? "зарегистрирован" : "зарегистрировано";
			String msg = "В базе данных " + belong + " " + s2s.format(n) + "данного типа.\n" + "Для удаления типа необходимо удалить эти документы.";
			throw new BadParameterException(msg);
		}
	}
}
