/*
 * Opens the updates editor from a menu action, pointing it at a properties file under the
 * session's global config directory, and shows any failure in an error dialog.
 */
package ru.priretec.gz.tools.updates.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Component;
import java.util.Properties;

import ru.priretec.gz.tools.updates.UpdatesEditor;

public class UpdatesEditorHandler extends Handler {
	
	public UpdatesEditorHandler(IActionAccess _acc) {
		super(_acc);
	}
	
	public void execute() {
		Component parentComponent = acc.getParentComponent();
		Properties stateHolder = acc.getStateHolder();
		try {
			String configDir = Session.getSession().getConfig().getProperty("GlobalConfigDir");
			UpdatesEditor updatesEditor = new UpdatesEditor(parentComponent, stateHolder, configDir + "/UpdatesEditor/updateseditor.properties");
			try {
				updatesEditor.start();
			} catch (Exception e) {
				// If start fails, the editor is shut down first, and the rethrown exception then
				// reaches the dialog in the outer catch.
				updatesEditor.exit();
				throw e;
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
		}
	}
	
}
