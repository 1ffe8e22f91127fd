/*
 * Admin list view for recipient lists. It supplies a named new bean and the property dialogs for
 * adding and editing. It refuses to delete any list that still has document types assigned. The
 * object factory cache is cleared before each bean or dialog is built.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.RecipientList;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class RecipientListListView extends ExternalBeanListEditView<RecipientList> {
	private static final long serialVersionUID = 8239827962632072525L;

	public RecipientListListView(DBMS dbms) throws Exception{
		super(RecipientList.class, dbms);
	}

	/** Создание нового объекта для добавления, если он вообще добавляется */
	@Override
	protected RecipientList createBean() throws Exception{
		DBMSObjectFactory.getInstance().clearCache();
		// The new list starts with the localized NEW_LIST text as its name.
		return new RecipientList(Messages.getString("NEW_LIST"));
	}

	/** Создание диалогового окна для редактирования свойств объекта */
	@Override
	protected OKCancelDlg createEditDlg(Window parent, RecipientList bean, HelpBroker HB) throws Exception{
		DBMSObjectFactory.getInstance().clearCache();
		return new RListPropertyDlg(
				parent,
				bean,
				RListPropertyDlg.class.getName()+".Edit",
				HB
		);
	}

	/** Создание диалогового окна для добавления нового объекта */
	@Override
	protected OKCancelDlg createAddDlg(Window parent, RecipientList bean, HelpBroker HB) throws Exception{
		DBMSObjectFactory.getInstance().clearCache();
		return new RListPropertyDlg(
				parent,
				bean,
				RListPropertyDlg.class.getName()+".Add",
				HB
		);
	}

	@Override
	protected boolean deleteBean(RecipientList rlist)throws Exception {
		// The org manager is asked whether any document type uses this list. If so, an error box
		// is shown and false is returned, so the row is kept. Otherwise deletion is left to the
		// base class.
		boolean haveDocType = Session.getCoreManager().
			getOrgManager().isHaveAssignedDocTypes(rlist);
		if(haveDocType){
			String msg = Messages.getString("HAVE_ASSIGNED_DOC_TYPES");
			JOptionPane.showMessageDialog(this, msg, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}else{
			return super.deleteBean(rlist);
		}
	}	
}
