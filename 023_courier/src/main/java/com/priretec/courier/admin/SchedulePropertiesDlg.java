/*
 * Dialog that creates or edits a stored schedule, with one tab for bean attributes and one for an
 * agenda editor built from the schedule's rule editor. The constructor stores the schedule before
 * init(). init() attaches a ScheduleManager if none is set, then either seeds a new schedule or
 * loads its stored rule bytes into the editor, and builds both tabs. On OK, close() copies the
 * agenda back into the rule editor, applies the attributes, and serializes the rules into the
 * schedule's data. Any failure there keeps the dialog open.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.schedule.DBMSSchedule;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.agenda.AgendaEditor;
import com.priretec.ui.agenda.model.Agenda;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ru.priretec.clf.Log;
import ru.priretec.schedule.AuthorityLevel;
import ru.priretec.schedule.ScheduleManager;

/**
 * Диалог для редактирования/создания нового режима работы приложения
 * 
 */

public class SchedulePropertiesDlg extends OKCancelDlg {
	private static final long		serialVersionUID	= 1L;
	//Заголовок диалога
	private static final String		TITLE				= "Описание режима работы ";
	//Название контекста помощи по-умолчанию
	public static final String		DEFAULT_HELP_ID		= SchedulePropertiesDlg.class.getName()
																+ ".helpID";
	//Редактируемый режим работы
	private DBMSSchedule			schedule;
	// Панель, предназначенная для редактирования атрибутов
	private BeanPropertyPanel		attribPanel;
	// Панель для редактирования свойств
	private AgendaEditor			agendaEditor;

	/**
	 * Конструктор диалогового окна. Это диалоговое окно позволяет пользователю
	 * создавать новый режим работы либо вносить изменения в существующий.
	 * 
	 * @param parent
	 *        родительское окно
	 * @param aSchedule
	 *        редактируемый, либо вновь созданный режим работы
	 * @param helpID
	 *        ID помощи
	 */
	public SchedulePropertiesDlg(Window parent, DBMSSchedule aSchedule,
			String helpID, HelpBroker HB) throws Exception{
		// The title appends the system name, or nothing when it is null, as it is for a schedule
		// not yet named.
		super(parent, TITLE + (aSchedule.getSystemName() == null ? "" : aSchedule.getSystemName()), helpID, HB);

		schedule = aSchedule;

		// init() reads the schedule field, so the assignment above must come first. pack() then
		// sizes the window to the tabs that init() added.
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	/** Инициализация */
	private void init() throws Exception {
		JTabbedPane mainPanel = new JTabbedPane();
		// A schedule with no manager gets an admin-level one built with null arguments, so the
		// editor calls below always have a manager to use.
		if (schedule.getScheduleManager() == null)
			schedule.setScheduleManager(ScheduleManager.getScheduleManager(
					AuthorityLevel.ADMIN, null, null));

		//это новый режим работы
		if (schedule.getSystemName() == null) {
			// The empty name and default description are set here, and the data is taken from
			// whatever rules the attached editor holds at this point.
			schedule.setSystemName("");
			schedule.setDescription("Режим работы по умолчанию");
			schedule.setData(schedule.getScheduleManager().getScheduleEditor()
					.getRulesAsByteArray());
		} else {
			ScheduleManager sm = schedule.getScheduleManager();
			// For a stored schedule, the saved rule bytes are loaded into the editor before
			// createPropertiesPanel() builds the agenda from that editor.
			sm.getScheduleEditor().readRulesFrom(schedule.getData());
			schedule.setScheduleManager(sm);
		}

		attribPanel = new BeanPropertyPanel(schedule);
		// stateableHolder is inherited from OKCancelDlg; the panel is registered with it under the
		// key "Attributes".
		stateableHolder.registryStateable(attribPanel, "Attributes");
		mainPanel.addTab("Описание", attribPanel);
		mainPanel.addTab("Свойства", createPropertiesPanel());

		add(mainPanel, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	protected void close(int retStatus) {
		boolean okToExit = true;
		// Any other status closes the dialog without applying anything.
		if (retStatus == RET_OK) {
			try {
				// Order matters here. Agenda edits go into the rule editor first. Attributes are
				// then applied to the bean, so the name and description copied into the editor are
				// the newly entered ones. Only after that are the rules serialized into the
				// schedule's data.
				AgendaController.editScheduleEditor(schedule.getScheduleManager()
						.getScheduleEditor(), agendaEditor.getAgenda());
				attribPanel.applyChanges(schedule);
				schedule.getScheduleManager().getScheduleEditor().setSystemName(
						schedule.getSystemName());
				schedule.getScheduleManager().getScheduleEditor().setDescription(
						schedule.getDescription());
				schedule.setData(schedule.getScheduleManager().getScheduleEditor()
						.getRulesAsByteArray());
				// Logs the freshly serialized rules as text under the "ScheduleProperties" logger.
				Log.getLogger("ScheduleProperties").info(new String(schedule.getData()));

			} catch (Exception e) {
				MsgBox.showErrorMessage(this,
						"Ошибка при установке атрибутов группы", e);
				// The error has been shown, and leaving okToExit false keeps the dialog open so
				// the user can correct the input.
				okToExit = false;
			}
		}

		if (okToExit)
			super.close(retStatus);
	}

	/** Создание панели для редактирования свойств */
	private JComponent createPropertiesPanel() throws SecurityException, Exception {
		JPanel panel = new JPanel(new BorderLayout());
		// The agenda is derived from the rule editor, which init() has already seeded or loaded,
		// so this must run after that step.
		Agenda agenda = AgendaController.createAgenda(schedule
				.getScheduleManager()
				.getScheduleEditor());
		AgendaEditor result = new AgendaEditor(agenda, getHelpBroker());
		stateableHolder.registryStateable(result, "." + AgendaEditor.class.getSimpleName());
		// Kept in a field so that close() can read the edited agenda back.
		agendaEditor = result;

		IconToolBar toollBar = new IconToolBar();
		// Only the actions without storage ones go on the toolbar. The rules reach the schedule
		// through close() instead.
		agendaEditor.getActionListWithoutStorageActions().addToToolBar(toollBar);

		panel.add(toollBar, BorderLayout.NORTH);
		panel.add(agendaEditor, BorderLayout.CENTER);

		return panel;
	}
}
