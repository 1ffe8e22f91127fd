/*
 * OK/Cancel dialog for choosing one import source from a list of integer codes supplied by the
 * caller. The combo box shows a name for each code in the same order as the list, so a combo index
 * maps straight back to the code at that position in types. getImportType reports the choice only
 * after OK. saveState and restoreState persist the choice under the key part + ".importType".
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Выбор источника импорта учетной записи налогового модуля (OrgPropertyImportActionMNS) среди кодов
 * настройки MNS.Import.Abonent.Type. Последний выбранный источник хранится в состоянии окна.
 */
public class ImportTypePanel extends OKCancelDlg {

	private static final long serialVersionUID = 1L;

	/** программа подготовки отчетности */
	public static final int IS_NP = 1;
	/** программа подготовки отчетности, одно окно */
	public static final int IS_GKNP = 2;
	/** файл регистрационных данных абонента */
	public static final int IS_FILE = 3;

	private List<Integer> types;
	private JComboBox typeBox;

	public ImportTypePanel(Window owner, List<Integer> types) {
		super(owner, "Выбор источника импорта");
		this.types = types;
		Vector<String> names = new Vector<String>(types.size());
		for (Integer type : types) {
			names.add(getTypeName(type.intValue()));
		}
		typeBox = new JComboBox(names);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(typeBox, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		pack();
	}

	private static String getTypeName(int type) {
		switch (type) {
			case IS_NP:
				return "Программа подготовки отчетности";
			case IS_GKNP:
				return "Программа подготовки отчетности (одно окно)";
			case IS_FILE:
				return "Файл регистрационных данных абонента";
			// Any code other than 1, 2 or 3 falls through to here. For example, code 4 is shown as
			// ГКК.
			default:
				return "ГКК";
		}
	}

	/**
	 * Код выбранного источника; -1, если выбор отменен.
	 */
	public int getImportType() {
		// Cancel or an empty selection gives -1. For example, after OK with index 1 selected from
		// types [1, 3], the result is 3.
		if (getReturnStatus() != RET_OK || typeBox.getSelectedIndex() < 0) {
			return -1;
		}
		return types.get(typeBox.getSelectedIndex()).intValue();
	}

	public void saveState(Properties prop, String part) {
		super.saveState(prop, part);
		int type = getImportType();
		// On cancel nothing is written, so the previously saved choice remains in prop.
		if (prop != null && type != -1) {
			prop.setProperty(part + ".importType", String.valueOf(type));
		}
	}

	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		String type = prop == null ? null : prop.getProperty(part + ".importType");
		// A stored code that is no longer in types is ignored, and the combo keeps its current
		// selection. A stored value that is not a number makes Integer.valueOf throw
		// NumberFormatException.
		if (type != null && types.indexOf(Integer.valueOf(type)) != -1) {
			typeBox.setSelectedIndex(types.indexOf(Integer.valueOf(type)));
		}
	}
}
