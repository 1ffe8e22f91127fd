/*
 * Edits one DataSource in a dialog. The constructor builds a form of labelled text fields, a
 * checkbox and a key/value option table, then copies the source's values into it through setData.
 * On OK, close first rejects a changed system name that QuickReferens already holds. It then lets
 * fillData check the required fields and write the form back into the same DataSource object, and
 * raises a DictTableChangeEvent through StateFlags. The checkbox switches the connection fields
 * and the option table between editable and disabled.
 */
package com.priretec.courier.admin.qref;

import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.DictTableChangeEvent;
import com.priretec.qref.DataSource;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataSourceConfigDlg extends OKCancelDlg implements ItemListener {

	private static final long serialVersionUID = -6910426712956157251L;

	/**
	 * Row captions, in the same order as createPanel adds the input components, so caption i sits
	 * beside component i. The error indexes from fillData point into this array and are passed
	 * with it to MessageUtil (0 is the system name, 2 the driver, 3 the source name, 4 the
	 * charset).
	 */
	private static String[] labels = {
		"Системное имя",
		"Использовать базу программы",
		"Драйвер", "Имя источника",
		"Кодировка",
		"Пользователь",
		"Пароль"};

	private DataSource source;
	private JTextField systemname;
	private JCheckBox systemdatabase;
	private JTextField driver;
	private JTextField database;
	private JTextField charset;
	private JTextField user;
	private JTextField password;
	private HashtableView htView;
	/**
	 * System name the source had when setData last loaded it. close compares the typed name
	 * against it, so keeping a source's own name is not reported as a duplicate.
	 */
	private String systemNameStr;

	public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.qref.DataSourceConfigDlg.helpID";
	
	/**
	 * source must be set before init, because init ends with setData(source); pack runs after all
	 * content is added so the dialog is sized to it.
	 */
	public DataSourceConfigDlg(Window parent, DataSource d, String helpID, HelpBroker HB) {
		super(parent, "Свойства источника данных", helpID, HB);
		source = d;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	private void init() {
		Container cnt = getContentPane();
		cnt.add(createPanel(), BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		setData(source);
	}
	
	private JPanel createPanel() {
		JPanel mainPane = new JPanel(new BorderLayout());
		JPanel northMainPane = new JPanel(new BorderLayout());
		northMainPane.setBorder(BorderFactory.createTitledBorder("Параметры"));

		// One column with any number of rows. The label column and the field column line up only
		// while both hold the same number of items, seven here.
		JPanel west_northMainPane = new JPanel(new GridLayout(0, 1, 5, 5));
		for (int i = 0; i < labels.length; i++) {
			west_northMainPane.add(new JLabel(labels[i]));
		}
		northMainPane.add(west_northMainPane, BorderLayout.WEST);

		JPanel center_northMainPane = new JPanel(new GridLayout(0, 1, 5, 5));
			systemname = new JTextField(10);
			systemname.setToolTipText("Имя источника в программе");
		center_northMainPane.add(systemname);
			systemdatabase = new JCheckBox();
			systemdatabase.setToolTipText("Использовать базу программы");
		center_northMainPane.add(systemdatabase);
			// Registered before setData runs. Loading a source with isSystemDB true changes the
			// checkbox state and fires itemStateChanged, which disables the connection fields.
			// Loading false fires nothing, and the fields keep their enabled default.
			systemdatabase.addItemListener(this);
			driver = new JTextField(10);
			driver.setToolTipText("Задать путь к классу драйвера");
		center_northMainPane.add(driver);
			database = new JTextField(10);
			database.setToolTipText("Задать имя источника данных");
		center_northMainPane.add(database);
			charset = new JTextField(10);
			charset.setToolTipText("Задать кодировку");
		center_northMainPane.add(charset);
			user = new JTextField(10);
			user.setToolTipText("Логин");
		center_northMainPane.add(user);
			password = new JTextField(10);
			password.setToolTipText("Пароль");
		center_northMainPane.add(password);
		northMainPane.add(center_northMainPane, BorderLayout.CENTER);

		mainPane.add(northMainPane, BorderLayout.NORTH);

		JPanel centerMainPane = new JPanel(new BorderLayout());
		centerMainPane.setBorder(BorderFactory.createTitledBorder("Дополнительные опции"));
			htView = new HashtableView(this, "Ключ", "Значение", "Список опций");
			htView.setToolTipText("Дополнительные настройки соединения с бд");
		stateableHolder.registryStateable(htView, "Table");
		centerMainPane.add(htView, BorderLayout.CENTER);
		mainPane.add(centerMainPane, BorderLayout.CENTER);
		
		return mainPane;
	}

	//ItemListener
	public void itemStateChanged(ItemEvent evt) {
		// A selected checkbox disables every connection field and the option table; the system
		// name stays editable. Disabled fields keep their text, and fillData still requires
		// driver, source name and charset either way.
		boolean val = !systemdatabase.isSelected();
		driver.setEnabled(val);
		database.setEnabled(val);
		charset.setEnabled(val);
		user.setEnabled(val);
		password.setEnabled(val);
		htView.setEnabled(val);
	}
	
	/**
	 * Resets systemNameStr as well. The table gets its own HashMap copy of the property list, so
	 * edits in it reach the source only when fillData stores htView.getData().
	 */
	public void setData(DataSource d) {
		source = d;
		//Заполнение данных на форме
		systemNameStr = source.getSystemName();
		systemname.setText(systemNameStr);
		systemdatabase.setSelected(source.isSystemDB());
		driver.setText(source.getDriver());
		database.setText(source.getDbURL());
		charset.setText(source.getCharSet());
		user.setText(source.getUser());
		password.setText(source.getPassword());
		htView.setData(new HashMap<String, String>(source.getPropList()));
	}

	/**Заполнение полей существующего объекта данными
	на форме.
	Возвращаемый список - это индексы возникших ошибок;
	пустой, если ошибок не обнаружено.*/
	protected List<Integer> fillData() {

		//Сохранение данных с формы
		List<Integer> err = new ArrayList<Integer>();
		// Nothing is written into source unless every required field is filled.
		String sysName = systemname.getText();
		// Only a completely empty string counts as missing; text made only of spaces passes.
		if (sysName.equals("")) {
			err.add(new Integer(0));
		}
		String driverID = driver.getText();
		if (driverID.equals("")) {
			err.add(new Integer(2));
		}
		String databaseID = database.getText();
		if (databaseID.equals("")) {
			err.add(new Integer(3));
		}
		String charsetID = charset.getText();
		if (charsetID.equals("")) {
			err.add(new Integer(4));
		}
		// Example: empty system name and empty charset return [0, 4] before any setter runs.
		if (err.size() > 0) {
			return err;
		}
		source.setSystemName(sysName);
		source.setDriver(driverID);
		source.setDbURL(databaseID);
		source.setCharSet(charsetID);
		source.setSystemDB(systemdatabase.isSelected());
		// User and password are not checked and may be stored empty.
		source.setUser(user.getText());
		source.setPassword(password.getText());
		source.setPropList(htView.getData());

		return err;
	}

	/**
	 * Steps run in order: name check, then fillData, then the change event. Returning before
	 * super.close leaves the dialog open for correction.
	 */
	protected void close(int retStatus) {
		// Any other status closes without reading the form.
		if (retStatus == RET_OK) {
			//Проверяем имя
			String sysName = systemname.getText();
			// Only a changed name is looked up. Keeping "main" while editing "main" skips the
			// lookup; renaming it to an existing source's name shows the error.
			if (!systemNameStr.equals(sysName)) {
				Object dataSource = QuickReferens.getDataSource(sysName);
				if (dataSource != null) {
					JOptionPane.showMessageDialog(this,
							"Уже есть источник данных с таким именем!\n" +
							"Пожалуйста, введите другое Системное имя.",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
					//Устанавливаем фокус на поле ввода имени
					systemname.requestFocus();
					return;
				}
			}
			//Проверяем данные
			List<Integer> err = fillData();
			//Проверяем на наличие необходимой информации
			if (err.size() > 0) {
				MessageUtil.showErrorMessage(this, err, labels);
				return;
			}
			// Raised only after fillData has written every field into source.
			DictTableChangeEvent event = new DictTableChangeEvent(source);
			StateFlags.getInstance().dataStructureChanged(event);
		}
		super.close(retStatus);
	}

}
