/*
 * List view for user groups. Adding and editing use UserGroupPropertyDlg, and saving reports
 * success at once. A group can be deleted only when no user belongs to it, and its folder ACL is
 * removed first.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.UserGroup;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.sum2str.Sum2Str;

import java.awt.Window;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class UserGroupListView extends ExternalBeanListEditView<UserGroup> {
	private static final long serialVersionUID = 3338589965927545058L;

	public UserGroupListView(DBMS dbms) throws Exception{
		super(UserGroup.class, dbms);
	}

	/** Создание диалогового окна для добавления нового объекта */
	@Override
	protected OKCancelDlg createAddDlg(Window parent, UserGroup bean, HelpBroker HB) throws Exception{
		return new UserGroupPropertyDlg(
				parent,
				bean,
				UserGroupPropertyDlg.class.getName()+".Add",
				HB
		);
	}

	/** Создание диалогового окна для редактирования свойств объекта */
	@Override
	protected OKCancelDlg createEditDlg(Window parent, UserGroup bean, HelpBroker HB) throws Exception{
		return new UserGroupPropertyDlg(
				parent,
				bean,
				UserGroupPropertyDlg.class.getName()+".Edit",
				HB
		);
	}
	
	@Override
	protected boolean saveBean(UserGroup bean)throws Exception {
		// Returns true at once without calling the base save.
		return true;
	}
	
	@Override
	/** Позволяет удалять только пустую группу */
	protected boolean deleteBean(UserGroup group)throws Exception {
		int n = Session.getCoreManager().getUserGroupManager().getNumOfUserBelong(group);
		if(n > 0){
			// Word forms passed to Sum2Str, which formats the user count n for the message under
			// the ru_RU locale.
			String desc = "1,пользователь,пользователя,пользователей";
			Sum2Str s2s = Sum2Str.getInstance(desc, new Locale("ru", "RU"));
			JOptionPane.showMessageDialog(this,
					"В данную группу входит "+s2s.format(n)+".\n"+
					"Для удаления группы необходимо удалить записи \n"+
					"об этих пользователях или перенести их в другую группу.",
					"Ошибка", 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}else{
			// The folder ACL for the group is removed first. If deleteACL throws, the base delete
			// is not reached.
			Session.getCoreManager().getFolderManager().deleteACL(group);
			return super.deleteBean(group);
		}
	}	
}
