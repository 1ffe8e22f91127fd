/*
 * Main window of the document generator. The constructor sets the icon and a title built from the
 * "ModelName" property and the session user. It then adds a MainPanel wired to an inner close
 * action and registers it for state saving under the module name. loadData queues the panel's data
 * load on the Swing event thread, and exiting the program ends the JVM.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.About;
import com.priretec.courier.app.Session;
import com.priretec.ui.AppFrame;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.DatabaseMetaData;

import javax.swing.SwingUtilities;

public class MainFrame extends AppFrame {

	private static final long serialVersionUID = 8098707836765849128L;
	protected MainPanel mainPanel;

	public MainFrame(final String title, final String iconImageName, final ConfigProp prop, final ConfigProp state)
			throws Exception {
		super(title, prop, state, "Document.generator.Help.ID", null);
		setIconImage(UITools.loadImageIcon(iconImageName).getImage());
		final String registeredUser = Session.getSession().getCurrentUser().getName();
		final String moduleName = prop.getProperty("ModelName");
		// For title "Gen", ModelName "Docs" and user "admin" the title becomes "Gen - Docs
		// (admin)"; without ModelName it is "Gen (admin)".
		if (moduleName != null) {
			setTitle(title + " - " + moduleName + " (" + registeredUser + ")");
		} else {
			setTitle(title + " (" + registeredUser + ")");
		}
		mainPanel = new MainPanel(new CloseAction());
		stateableHolder.registryStateable(mainPanel, moduleName);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
	}

	public void showAbout() {
		About.showAbout(this);
	}

	public DatabaseMetaData getMainDBInfo() {
		try {
			return DBMS.getSystemDBMS().getInfo();
		} catch (final Throwable e) {
			return null;
		}
	}

	void loadData() throws Exception {
		final Runnable worker = new Runnable() {
			@Override
			public void run() {
				try {
					mainPanel.loadData();
				} catch (final Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		};
		// invokeLater returns at once, so callers carry on before the views have data; a load
		// failure is rethrown unchecked on the event thread, not from this method.
		SwingUtilities.invokeLater(worker);
	}

	protected String getProgramStateHeader() {
		return "Настройки программы";
	}

	protected String getProgramStateFileName() {
		return prop.getProperty("UserProgramState", "Config/prgstate.cfg");
	}

	@Override
	protected void exitProgram() {
		super.exitProgram();
		// Called after the base shutdown, so the process ends even if other threads are still
		// running.
		System.exit(0);
	}

	class CloseAction extends IconAction {

		private static final long serialVersionUID = 1081150487364549409L;

		CloseAction() {
			super("Закрыть", "Закрыть окно", "com/priretec/courier/image/", "exit.gif");
		}

		@Override
		public void actionPerformed(final ActionEvent evt) {
			closeWindow();
		}
	}
}
