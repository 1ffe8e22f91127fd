/*
 * Exposes the application main window as the OAPI CourierGUI, with every UI hook reading straight
 * from the MainFrame and the inherited code wrapping the results. The constructor subscribes the
 * object to the session's folder and document selection events. Main-window selection changes
 * therefore reach OAPI listeners through the inherited fire methods.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.app.MainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.ActionList;

import java.awt.Component;
import java.awt.Frame;
import java.util.Collection;
import java.util.Properties;

import javax.swing.Action;

import ru.priretec.courier.oapi.view.CourierGUI;

public class CourierGUIImpl extends CourierFrameImpl implements CourierGUI {

	private MainFrame mainFrame;

    CourierGUIImpl(MainFrame _frame) {
		super(_frame);
		Session.getListenerManager().add(FolderSelectionListener.class, this);
		Session.getListenerManager().add(DocSelectionListener.class, this);
    }

	@Override
	protected void setParent(Frame _frame) {
		// Runs from the superclass constructor before this class's constructor body; mainFrame has
		// no initializer, so the value set here survives. A frame that is not a MainFrame fails
		// here with ClassCastException.
		mainFrame = (MainFrame) _frame;
	}

	public Component getParentComponent() {
		return mainFrame;
	}

	public Properties getStateHolder() {
	    return mainFrame.getStateHolder();
	}

	@Override
	public String getComponentId() {
		return "MainFrame";
	}

	@Override
	protected Action getActionUI(String id) {
		return mainFrame.getAction(id);
	}

	@Override
	protected ActionList getActionListUI(String id) {
		return mainFrame.getActionList(id);
	}

	@Override
	protected Action getPrintActionUI() {
		return mainFrame.getPrintAction();
	}

	@Override
	protected Collection<Doc> getSelectedDocsUI() {
		return mainFrame.getSelectedDocs();
	}

	@Override
	protected Folder getCurrentFolderUI() {
		return mainFrame.getCurrentFolder();
	}
}
