/*
 * Lists users and supplies add and edit dialogs, both UserPropertyDlg, told apart by an add flag
 * and separate help IDs. deleteBean first runs three guards: the user owns no documents, is not
 * the current user, and is not the last administrator. Each guard throws BadParameterException,
 * which is shown as a message and makes the method return false. Once the guards pass, the user is
 * deleted in a transaction that also records a UserDeleted history event. After commit it fires
 * "beanDeleted" and, if the delete succeeded, removes the user's profile directory.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.process.history.SystemHistoryEvent;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.sum2str.Sum2Str;

import java.awt.Window;
import java.io.File;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

/**
 * Компонент для отображения списка пользователей
 */
public class UserListView extends ExternalBeanListEditView<User> {

	private static final long serialVersionUID = -4648323472244966599L;

	public UserListView(DBMS dbms) throws Exception {
		super(User.class, dbms);
	}

	protected OKCancelDlg createEditDlg(Window parent, User bean, HelpBroker HB) throws Exception {
		return new UserPropertyDlg(parent, bean, false, "com.priretec.courier.admin.UserPropertyDlg.Edit", HB);
	}

	protected OKCancelDlg createAddDlg(Window parent, User bean, HelpBroker HB) throws Exception {
		return new UserPropertyDlg(parent, bean, true, "com.priretec.courier.admin.UserPropertyDlg.Add", HB);
	}

	protected boolean deleteBean(User user) throws Exception {
		boolean result = false;
		try {

			// The checks run before the transaction opens, so a rejected delete never touches the
			// database.
			checkDocs(user);
			checkSelfDelete(user);
			checkLastAdmin(user);
			
		DBMS db = Session.getCoreManager().getDBMS();
		db.openTransaction();
			try{
				result = super.deleteBean(user);
				// The history event is registered in the same transaction, before commit.
				SystemHistoryEvent usd = new SystemHistoryEvent(EventTypes.UserDeleted, user.getLoginName(), Session.getSession().getCurrentUser().getLoginName());
	    		EventsHistory.getInstance().registerEvent(usd);    		
	    		db.commitTransaction();
				// This event fires after commit even when result is false.
				firePropertyChange("beanDeleted", null, user);
				if (result) {
					//удаляем каталог с профилем
					File profilesDir = ConfigHelper.getInstance().getConfigFile("ProfileDir", "Profiles");
					// The profile folder is named by the user's login name inside the directory
					// that ConfigHelper resolves.
					File userProfileDir = new File(profilesDir, user.getLoginName());
					if(userProfileDir.exists()) {
						deleteFiles(userProfileDir);
						// The folder is emptied first because File.delete removes only empty
						// directories; the result of delete is ignored.
						userProfileDir.delete();
					}
				}
			}finally{
				db.closeTransaction();
			}
		} catch (BadParameterException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		}		
		return result;
	}

	private void checkLastAdmin(User user) throws Exception {
		if (Session.getCoreManager().getUserManager().isLastAdmin(user)) {
			throw new BadParameterException("Невозможно удалить последнего администратора.");
		}		
	}

	private void checkSelfDelete(User user) throws BadParameterException {
		// недопустимо удаление самого себя
		if (user.getName().equals(Session.getSession().getCurrentUser().getName())) {
			throw new BadParameterException("Невозможно удалить самого себя!");
		}		
	}

	/**
	 * Проверка отсутствия у пользователя документов перед удалением
	 * @param user - модель пользователя 
	 * @throws Exception
	 */
	private void checkDocs(User user) throws Exception {
		
		int n = Session.getCoreManager().getUserManager().getNumOfOwnedDocs(user);
		if (n > 0) {
			String desc = "1,документ,документа,документов";
			Sum2Str s2s = Sum2Str.getInstance(desc, new Locale("ru", "RU"));
			// The verb agrees with n and is singular only for exactly 1; Sum2Str formats n
			// together with the matching Russian noun form.
			String belong = (n == 1) ? " принадлежит " : " принадлежат ";
			throw new BadParameterException(
				"Данному пользователю" + 
				belong + 
				s2s.format(n) + 
				".\n" + 
				"Для удаления пользователя необходимо или удалить эти документы\n" +
				"или передать их другим пользователям.");
		}
	}

	/**
	 * Удаление директории с файлами 
	 * @param dir - директория с файлами, которые надо удалить
	 */
	private void deleteFiles(File dir) {

		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Recursing first empties the subdirectory so that the file.delete below can
					// remove it.
					deleteFiles(file);
				}
				
				file.delete();
			}
		}
	}
}
