/*
 * List view of database schedules, with adding and editing done through SchedulePropertiesDlg,
 * plus two file actions. Export writes the selected schedule's rules to a chosen .xml file through
 * its rule editor. Import reads rules from a file and looks the schedule up by the system name
 * found in them. It then either adds a new schedule, or saves the existing one with the imported
 * rules and reloads the list. Both actions go on the list-wide action list, and export also goes
 * on the per-item list.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.schedule.DBMSSchedule;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IconAction;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.help.HelpBroker;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ru.priretec.clf.Log;
import ru.priretec.schedule.AuthorityLevel;
import ru.priretec.schedule.ScheduleManager;

public class SchedulesListView extends ExternalBeanListEditView<DBMSSchedule> {
	private static final long		serialVersionUID					= 1L;

	/**
	 * Used both by the file filter and to complete export file names.
	 */
	private static final String		RULES_EXTENSION						= ".xml";

	private static final String		RULES_FILE_CHOOSER_DESCRIPTION		= "Rules files (*"
																				+ RULES_EXTENSION
																				+ ")";

	private static final Log		logger								= Log.getLogger(
			SchedulesListView.class
					.getName());

	// Действия
	private ExportAction			exportAction		= new ExportAction();

	// Действия
	private ImportAction			importAction		= new ImportAction();

	public SchedulesListView(
			DBMS dbms) throws Exception {
		super(DBMSSchedule.class, dbms);
		actionList.addAction(exportAction);
		actionList.addAction(importAction);
		// Export works on the selected bean, so it is also put on the per-item action list; import
		// does not use the selection.
		itemActionList.addAction(exportAction);

	}

	@Override
	protected OKCancelDlg createAddDlg(
			Window parent, DBMSSchedule bean, HelpBroker HB) throws Exception {
		return new SchedulePropertiesDlg(parent,
				bean, SchedulePropertiesDlg.class.getName() + ".Add", HB);
	}

	@Override
	protected OKCancelDlg createEditDlg(
			Window parent, DBMSSchedule bean, HelpBroker HB) throws Exception {
		return new SchedulePropertiesDlg(parent,
				bean, SchedulePropertiesDlg.class.getName() + ".Edit", HB);
	}

	class ExportAction extends IconAction {

		private static final long	serialVersionUID	= 1L;

		protected ExportAction(
				) {
			super("Экспорт", "Экспортировать", "com/priretec/ui/image/",
					"export.gif");
			// Starts disabled; nothing in this class turns it on.
			setEnabled(false);
		}

		@SuppressWarnings( { "unchecked", "synthetic-access" })
		public void actionPerformed(
				ActionEvent e) {
			String fileName = null;
			DBMSSchedule schedule = getSelectedBean();

			JFileChooser chooser = new AdvancedFileChooser(System
					.getProperty("user.dir"));
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.addChoosableFileFilter(new ScheduleFilesFilter());
			// Cancel or error leaves fileName null, and nothing
			// is written.
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(SchedulesListView.this))
				fileName = chooser.getSelectedFile().toString();

			if (fileName != null) {
				// Adds the extension when it is missing: "rules" becomes "rules.xml", while
				// "rules.xml" stays as it is.
				fileName = fileName.endsWith(RULES_EXTENSION) ? fileName
						: fileName + RULES_EXTENSION;

				try {
					// The rules are saved straight from the schedule's attached editor, and a
					// failure is only logged.
					schedule.getScheduleManager().getScheduleEditor().saveRulesAs(fileName, null);
				} catch (Exception e1) {
					logger.severe("Не удалось сохранить правила", e1);
				}
			}
		}
	}

	class ImportAction extends IconAction {

		private static final long	serialVersionUID	= 1L;

		protected ImportAction(
				) {
			super("Импорт", "Импортировать", "com/priretec/ui/image/",
					"import.gif");
		}

		@SuppressWarnings( { "unchecked", "synthetic-access" })
		public void actionPerformed(
				ActionEvent e) {
			String fileName = null;

			JFileChooser chooser = new AdvancedFileChooser(System
					.getProperty("user.dir"));
			chooser.addChoosableFileFilter(new ScheduleFilesFilter());
			// 0 is JFileChooser.APPROVE_OPTION, so a file name is taken only when the user
			// confirms.
			if (0 == chooser.showOpenDialog(SchedulesListView.this))
				fileName = chooser.getSelectedFile().toString();

			if (fileName != null) {
				try {
					// The file name goes both to the manager factory and to readRulesFrom. The
					// system name is then read from the rules just loaded.
					ScheduleManager scheduleManager = ScheduleManager
							.getScheduleManager(AuthorityLevel.ADMIN, fileName, null);
					scheduleManager.getScheduleEditor().readRulesFrom(fileName, null);
					String systemName = scheduleManager.getScheduleEditor().getSystemName();
					boolean found = false;
					DBMSSchedule schedule;
					try {
						// EDBObjectNotFound means no schedule has this system name, so a fresh
						// DBMSSchedule is used instead.
						schedule = Session.getCoreManager().getScheduleManager()
								.getScheduleBySystemName(systemName);
						found = true;
					} catch (EDBObjectNotFound e2) {
						schedule = new DBMSSchedule();
					}
					// The imported manager is attached in both cases. A newly created schedule is
					// passed to addBean; an existing one is saved and the list read again, so its
					// row shows the imported rules.
					schedule.setScheduleManager(scheduleManager);
					if (!found)
						addBean(schedule);
					else {
						saveBean(schedule);
						setList(Session.getCoreManager().getScheduleManager().getScheduleList());
					}
				} catch (Exception e1) {
					// Any failure while reading, looking up or saving is only logged.
					logger.severe("Не удалось считать правила", e1);
				}

			}
		}
	}

	private final class ScheduleFilesFilter extends FileFilter {

		public boolean accept(
				File f) {
			// Directories are always accepted so the user can browse. Plain files pass only with
			// the .xml ending: "a.xml" is shown, "a.txt" is not.
			return f.isFile() ? f.getName().endsWith(RULES_EXTENSION) : true;
		}

		public String getDescription() {
			return RULES_FILE_CHOOSER_DESCRIPTION;
		}
	}

}
