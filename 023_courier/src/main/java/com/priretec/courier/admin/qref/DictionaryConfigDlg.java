/*
 * Edits a Dictionary's properties in a tabbed dialog. A BeanPropertyPanel attribute tab is always
 * built. A field-description tab is added only for a dictionary that already has a data source and
 * whose table exists. The creation flag, set once in init, decides both whether that tab is built
 * and whether close checks that the system name is free. On OK, close applies the panel's edits to
 * the dictionary, validates them, and stores the field list when the tab exists. Only when all of
 * that succeeds does it raise a DictTableChangeEvent and close. getFieldList reads the table's
 * column names once and caches them.
 */
package com.priretec.courier.admin.qref;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.DataStructureChangeEvent;
import com.priretec.courier.admin.event.DictTableChangeEvent;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.qrefui.Messages;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Диалог со свойствами справочника.
 */
public class DictionaryConfigDlg extends OKCancelDlg {

	private static final long serialVersionUID = -7074358951438581171L;

	private BeanPropertyPanel attribPanel;

	private Dictionary dictionary;
	/**
	 * Cache for getFieldList; it stays null when the table is missing, so a later call tries
	 * again.
	 */
	private String[] columnNames;

	/**
	 * Stays null when no field tab was built; close checks this before reading field data.
	 */
	private FieldDescView htView;

	/**
	 * True when there is no dictionary or it has no data source yet; true turns off the field tab
	 * and turns on the duplicate-name check.
	 */
	private boolean creation;

	public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.qref.DictionaryConfigDlg.helpID";
	
	/**
	 * Конструктор.
	 *
	 * @param parent родительское окно
	 */
	public DictionaryConfigDlg(Window parent, Dictionary dictionary, String helpID, HelpBroker HB) {
		super(parent, "Свойства справочника", helpID, HB);
		this.dictionary = dictionary;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Инициализация, создание нужных панелей.
	 */
	private void init() {
		// Null names become "" so the panel starts with empty text and the length() checks in
		// checkDictionaryAttributes see empty strings rather than null.
		creation = (dictionary == null) || (dictionary.getDataSource() == null);
		if (dictionary != null) {
			if (dictionary.getSystemName() == null) {
				dictionary.setSystemName("");
			}
			if (dictionary.getTableName() == null) {
				dictionary.setTableName("");
			}
			if (dictionary.getName() == null) {
				dictionary.setName("");
			}
		}

		//контэйнер для главной панели диалога
		Container cnt = getContentPane();
			//главная панель, которая состоит из двух вкладок
		JTabbedPane mainPanel = new JTabbedPane();
		// A failure here is reported, and the dialog is still assembled with whatever tabs were
		// added.
		try {
				//настройка главной панели диалога
			configureMainPanel(mainPanel);
		} catch (Exception e) {
			MsgBox.showErrorMessage(this,
						"Ошибка при создании панели свойств",
						e);
		}

		cnt.add(mainPanel, BorderLayout.CENTER);

		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Настройка панели свойств справочника. Вкладка полей создается
	 * только для уже существующего справочника.
	 */
	private void configureMainPanel(JTabbedPane tabPanel) throws Exception {
		attribPanel = new BeanPropertyPanel(dictionary, creation);
		tabPanel.addTab(Messages.getString("DictPropertyDlg.attributes"), attribPanel);

		// An existing dictionary whose table is missing gets a message and only the attribute tab,
		// leaving htView null.
		if (!creation) {
			if (dictionary.isTableExist()) {
				tabPanel.addTab(Messages.getString("DictPropertyDlg.fields"), createColumnsPanel());
			} else {
				showTableNotExistMessage();
			}
		}
	}

	/**
	 * Создание вкладки с описанием полей справочника.
	 */
	private JComponent createColumnsPanel() throws Exception {
		htView = new FieldDescView(this);
		stateableHolder.registryStateable(htView, "Table");
		htView.setData(dictionary.getFieldList());
		
		return new ToolbaredPanel(htView);
	}

	/**
	 * TableView - Источник полей.
	 *
	 */
	public String[] getFieldList() {
		try {
			// The first call with an existing table builds a DictionaryTable and caches its names;
			// later calls return the cache without touching the table.
			if (columnNames == null) {
				if (dictionary.isTableExist()) {
					DictionaryTable dt = new DictionaryTable(dictionary);
					columnNames = dt.getFieldNameList();
				} else {
					showTableNotExistMessage();
				}
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage(this,
							"Ошибка при создании списка полей",
							e);
		}
		return columnNames;
	}

	private void showTableNotExistMessage() throws Exception {
		showErrorMessage(Messages.getString("DictPropertyDlg.dictionaryTableNotExist"), Messages.getString("Error"));
	}

	/**
	 * Обработка нажатия кнопок диалога.
	 */
	protected void close(int retStatus) {
		boolean allOk = true;
		// For any status other than RET_OK, allOk stays true, so the dialog closes and the change
		// event is still raised.
		if (retStatus == RET_OK) {
			try {
				attribPanel.applyChanges(dictionary);

				allOk = checkDictionaryAttributes();
				if (allOk) {
					if (htView != null) {
						dictionary.setFieldList(htView.getData());
					}
				} else {
					// After a failed check, the dictionary is handed to the panel's
					// rollbackChanges and the dialog stays open.
					attribPanel.rollbackChanges(dictionary);
				}
			} catch (Exception ex) {
				MsgBox.showErrorMessage(this, Messages.getString("DictPropertyDlg.errorWhileSetAttributes"), ex);
				allOk = false;
			}
		}
		if (allOk) {
			//устанавливаем признак изменения
			DataStructureChangeEvent event = new DictTableChangeEvent(dictionary);
			StateFlags.getInstance().dataStructureChanged(event);

			super.close(retStatus);
		}
	}

	/**
	 * Проверка корректности атрибутов справочника.
	 * Выдает информационные сообщения, если обнаружены ошибки.
	 *
	 * @return true - если ошибок нет; false - в противном случае
	 */
	private boolean checkDictionaryAttributes() throws Exception {
		// Checks run in a fixed order, and the first failure throws, so one OK press shows one
		// message. Example: with both the system name and the table name empty, only the
		// system-name message appears.
		boolean result = true;

		String title = Messages.getString("Error");

		try {
			if (dictionary.getDataSource() == null) {
				throw new Exception(Messages.getString("DictPropertyDlg.dictionaryDatabaseNotSet"));
			}
			if (dictionary.getSystemName().length() == 0) {
				throw new Exception(Messages.getString("DictPropertyDlg.dictionarySystemNameNotSet"));
			}
			if (dictionary.getName().length() == 0) {
				throw new Exception(Messages.getString("DictPropertyDlg.dictionaryNameNotSet"));
			}
			if (dictionary.getTableName().length() == 0) {
				throw new Exception(Messages.getString("DictPropertyDlg.dictionaryTableNameNotSet"));
			}
			if (!dictionary.isTableExist()) {
				throw new Exception(Messages.getString("DictPropertyDlg.dictionaryTableNotExist"));
			}
			// Only a new dictionary is checked for a taken name, since an edited one would find
			// itself under its own name.
			if (creation) {
				if (isTableNameUsed()) {
					throw new Exception(Messages.getString("DictPropertyDlg.givenNameIsAlreadyUsed"));
				}
			}
		} catch(Exception ex) {
			showErrorMessage(ex.getMessage(), title);
			result = false;
		}
		return result;
	}
	
	private boolean isTableNameUsed() {
		// Any dictionary already registered under this system name counts as a clash.
		Dictionary dict = QuickReferens.getDictionary(dictionary.getSystemName());
		return dict != null;
	}


	private void showErrorMessage(String message, String messageDialogTitle) throws Exception {
		JOptionPane.showMessageDialog(this, message, messageDialogTitle, JOptionPane.ERROR_MESSAGE);
	}

	public Object getDataSource() {
		return dictionary.getDataSource();
	}

}
