/*
 * OK/Cancel dialog for editing the list of e-mail targets held by an EMailSendBook. The
 * constructor stores the book and builds the content: a toolbared list view seeded from the book's
 * targets, and the standard button row with an extra e-mail configuration button. On OK, close
 * copies the edited list into the book and saves it. If saving throws, close shows the error,
 * restores the earlier targets and leaves the dialog open.
 */
package ru.priretec.bugreport;

import com.priretec.beans.BeanListEditView;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;

import ru.priretec.notify.transport.EditEmailConfigAction;

class SendBookPropertyDlg extends OKCancelDlg {
	private static final long serialVersionUID = -4849977648192946633L;
	static final String TITLE = "Редактирование списка адресатов";
	
	private EMailSendBook book;
	private BeanListEditView<EMailSendTarget> targetsView;
	public static final String DEFAULT_HELP_ID = "ru.priretec.bugreport.SendBookPropertyDlg.helpID";
	
	public SendBookPropertyDlg(Window parent, EMailSendBook _book, String helpID, HelpBroker HB) throws Exception {
		super(parent, TITLE, helpID, HB);
		book = _book;
		// init must run after book is assigned, because it reads book.getTargets(). pack then
		// sizes the window to the components init added.
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	private void init() throws Exception {
		Container cnt = getContentPane();
		targetsView = new SendTargetListView(book.getTargets(), getHelpBroker());
		stateableHolder.registryStateable(targetsView, "targetsView");
		cnt.add(new ToolbaredPanel(targetsView), BorderLayout.CENTER);
		JPanel buttonsPanel = createButtonPanel();
		buttonsPanel.add(new JButton(new EditEmailConfigAction(this)));
		cnt.add(buttonsPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void close(int retStatus) {
		// 1 - dialog confirmed with OK
		if (retStatus == RET_OK) {
			// This snapshot is taken before setTargets, so a failed save can roll the in-memory
			// list back to what it was.
			ArrayList<EMailSendTarget> previousTargets = new ArrayList<EMailSendTarget>(book.getTargets());
			try {
				// Passing a new ArrayList means the book holds its own list rather than the view's
				// list object.
				book.setTargets(new ArrayList<EMailSendTarget>(targetsView.getList()));
				book.save();
			} catch (Exception e) {
				MsgBox.showErrorMessage(this, "Ошибка при сохранении списка", e);
				// The dialog stays open after a failed save. The book's previous targets are
				// put back in memory since save() failed.
				book.setTargets(previousTargets);
				return;
			}
		}
		super.close(retStatus);
	}
	
}
