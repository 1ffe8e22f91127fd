/*
 * Opens the user menu editor for the menu named by the "MenuDesc" default configuration property.
 * The editor's layout is restored from and saved to the supplied Properties under a key that
 * includes the menu name. After the dialog closes with RET_OK, the parent window's public
 * no-argument reloadMenu method is looked up and called by reflection. Any failure, including a
 * parent without that method, is shown in an error box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.admin.UserMenuConstructorDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.ConfigProp;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Properties;

public class UserMenuConstructorHandler extends Handler
{
	private final Window parent;
	private final Properties props;

	public UserMenuConstructorHandler(Window parent, Properties props)
	{
		this.parent = parent;
		this.props = props;
	}

	public void execute()
	{
		try
		{
			ConfigProp prop = ConfigProp.getDefaultConfig();
			String userMenuName = prop.getProperty("MenuDesc");
			UserMenuConstructorDlg dlg = (parent instanceof Frame) ? new UserMenuConstructorDlg((Frame)parent, userMenuName) : new UserMenuConstructorDlg((Dialog)parent, userMenuName);
			// For example, MenuDesc "main" gives the key "UserMenuConstructorDlg.main", so each
			// menu keeps its own dialog state.
			String part = new StringBuffer("UserMenuConstructorDlg.").append(userMenuName).toString();
			dlg.restoreState(props, part);
			dlg.setVisible(true);
			dlg.saveState(props, part);
			// Only return status RET_OK reloads the menu.
			if(dlg.getReturnStatus() == UserMenuConstructorDlg.RET_OK)
			{
				// Перезагрузка меню родительского окна
				Class parentClass = parent.getClass();
				// getMethod finds only public methods; if reloadMenu is absent, the
				// NoSuchMethodException is caught below. The null argument means no parameter
				// types.
				Method method = parentClass.getMethod("reloadMenu", null);
				method.invoke(parent, null);
			}
		}
		catch(Throwable ex)
		{
			MsgBox.showErrorMessage(parent, "Ошибка при открытии диалога:", ex);    
		}
	}
}
