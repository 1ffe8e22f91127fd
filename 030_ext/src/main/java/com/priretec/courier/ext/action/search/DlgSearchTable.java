/*
 * A dialog that searches a document table by regular expressions, one per chosen column. It lets
 * the user enter the expressions and finds the next row whose values match all of them, wrapping
 * past the last row, then scrolls to and selects that row. Its grid panel holds one label,
 * checkbox and text field per column, in that order. Search, restore and save all find a column's
 * controls by position in the panel, so the grid must keep that order. The constructors must fill
 * args before building the panel, which reads it.
 */
package com.priretec.courier.ext.action.search;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Диалог поиска данных в таблице
 * 
 */
public class DlgSearchTable extends OKCancelDlg {

	private static final long serialVersionUID = -130372980966223595L;

	/** Заголовок диалога */
	private static final String TITLE = "Поиск данных в таблице";
	
	
	
	
	/**
	 * Negative result codes from findData, kept below zero so that search can tell them apart from
	 * row indices, which are zero or more.
	 */
	private static final int NOT_FOUND = -1;
	private static final int EMPTY_ROWS = -2;
	private static final int ERROR_SYNTAXIS = -3;

	
	
	/** Заголовок сообщений */
	private static final String MSG_TITLE = "Поиск данных в таблице";
	/** Данные не найдены */
	private static final String MSG_NOT_FOUND = "Нет данных, удовлетворяющих условию поиска";
	/** Таблица пуста */
	private static final String MSG_EMPTY_ROWS = "Нет данных в таблице";
	/** Синтаксическая ошибка в модели поиска */
	private static final String MSG_SYNTAXIS = "Синтаксическая ошибка в модели поиска";
	/** Ошибка */
	private static final String MSG_ERROR = "Ошибка";
	
	
	
	

	/** Таблица данных */
	private JTable viewtable;
	/** Таблица документа */
	private IDocTable table;
	/** Колонки поиска(имя колонки, отображаемое имя) */
	private String[][] args;
	
	
	/** Панель модели поиска */
	private JPanel panelModel;
	
	
	
	/**
	 * Конструктор диалога
	 * 
	 * @param owner - владелец диалога
	 * @param viewtable - таблица данных
	 * @param columns - колонки для поиска
	 */
	public DlgSearchTable(final Frame owner, final JTable viewtable, final Map<String, String> columns) {
		super(owner, TITLE);
		this.viewtable = viewtable;
		// The view's model must be a DocTableModel, or the cast throws ClassCastException.
		table = ((DocTableModel)viewtable.getModel()).getDocTable();
		initArgs(columns);
		init();
	}
	
	/**
	 * Конструктор диалога
	 * 
	 * @param owner - владелец диалога
	 * @param viewtable - таблица данных
	 * @param columns - отобоажаемые колонки
	 */
	public DlgSearchTable(final Dialog owner, final JTable viewtable, final Map<String, String> columns) {
		super(owner, TITLE);
		this.viewtable = viewtable;
		table = ((DocTableModel)viewtable.getModel()).getDocTable();
		initArgs(columns);
		init();
	}
	
	
	/**
	 * Инициализация параметров диалога
	 * 
	 * @param columns - отобоажаемые колонки
	 */
	private void initArgs(final Map<String, String> columns) {
		// Each entry becomes a pair {column name, display title}, in the map's iteration order.
		// That order sets both the row order of the grid and the numbering of saved state keys.
		final ArrayList<String[]> list = new ArrayList<String[]>(columns.size());
		for (Map.Entry<String, String> entry : columns.entrySet()) {
			final String[] line = new String[2];
			line[0] = entry.getKey();
			line[1] = entry.getValue();
			list.add(line);
		}
		args = list.toArray(new String[list.size()][]);
	}
	
	
	/**
	 * Инициализация диалога
	 */
	private void init() {
		createRootPane();
		final Container panel = getContentPane();
		panel.setLayout(new BorderLayout());
		panel.add(panelModel = createPanelModel(), BorderLayout.CENTER);
		panel.add(createButtonPanel(), BorderLayout.SOUTH);
		pack();
	}
	
	
	
	/**
	 * Создание модели поиска
	 * 
	 * @return Панель модели поиска
	 */
	private JPanel createPanelModel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		// GridBagLayout copies the constraints on each add, so the same three objects are reused
		// with only gridy changed per row.
		GridBagConstraints gbcLabel = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0);	
		GridBagConstraints gbcCheck = new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);	
		GridBagConstraints gbcText = new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0);
		for (int i = 0; i < args.length; i++) {
			String name = args[i][1];
			// A null or empty title falls back to the column name as the label.
			if ((name == null) || (name.length() == 0)) name = args[i][0];
			final JLabel label = new JLabel(name);
			final JCheckBox check = new JCheckBox("");
			final JTextField text = new JTextField();
			gbcLabel.gridy = i;
			gbcCheck.gridy = i;
			gbcText.gridy = i;
			// Only the last text field gets weights. Column width follows the largest weight in
			// that column, so every text field stretches horizontally. The vertical weight takes
			// up extra height below the rows and keeps them at the top.
			if (i == args.length-1) {
				gbcText.weighty = 1.0D;
				gbcText.weightx = 1.0D;
			}
			panel.add(label, gbcLabel);
			panel.add(check, gbcCheck);
			panel.add(text, gbcText);
		}
		return panel;
	}
	
	
	
	/**
	 * Восстановление состояния модели
	 * 
	 * @param prop - файл параметров
	 * @param part - часть имени параметра
	 */
	public void restoreState(final Properties prop, String part) {
		
		// The prefix is extended with the document table's name before the superclass call, so the
		// dialog's own keys and the field keys are all stored per table.
		super.restoreState(prop, part += ('.' + table.getName()));		
		
		final Component[] c = panelModel.getComponents();
		for (int i = 0; i < c.length; i++) {
			// Components come in label, checkbox, text triplets, so i/3 is the grid row. For
			// example, index 4 (checkbox) and index 5 (text) both map to row 1.
			final int n = i/3;
			if (c[i] instanceof JCheckBox) {
				final JCheckBox check = (JCheckBox)c[i];
				// A missing key restores an unchecked box and an empty field.
				final String value = prop.getProperty(part + ".check" + n, Boolean.FALSE.toString());
				final Boolean select = new Boolean(value);
				check.setSelected(select);
			} else	if (c[i] instanceof JTextField) {
				final JTextField text = (JTextField)c[i];
				final String value = prop.getProperty(part + ".text" + n, "");
				text.setText(value);
			}
		}
	}
	
	/**
	 * Сохранение состояния модели
	 * 
	 * @param prop - файл параметров
	 * @param part - часть имени параметра
	 */
	public void saveState(final Properties prop, String part) {
		super.saveState(prop, part += ('.' + table.getName()));		
		final Component[] c = panelModel.getComponents();
		for (int i = 0; i < c.length; i++) {
			// Uses the same i/3 row numbering and the same key names as restoreState, so saved
			// values load back into the same rows.
			final int n = i/3;
			if (c[i] instanceof JCheckBox) {
				final JCheckBox check = (JCheckBox)c[i];
				final Boolean value = new Boolean(check.isSelected());
				prop.setProperty(part + ".check" + n, value.toString());
			} else	if (c[i] instanceof JTextField) {
				final JTextField text = (JTextField)c[i];
				prop.setProperty(part + ".text" + n, text.getText());
			}
		}
	}
	
	
	
	/**
	 * Фабрика кнопки "OK"
	 */	
	@Override
	protected JButton createOKButton() {
		// The listener only runs a search. Because a hit becomes the selected row, pressing the
		// button again continues from just after it.
		JButton b = new JButton("Найти");
		b.addActionListener(new OKButtonListener());
		return b;
	}	
	/**
	 * Обработчик кнопки "OK"
	 */
	protected class OKButtonListener implements ActionListener {
		
		public OKButtonListener() {}
		
		public void actionPerformed(final ActionEvent evt) {
			search();
		}
	}
	
	
	/**
	 * Поиск данных
	 */
	private void search() {
		// No selection gives -1, which makes findData start from row 0 without wrapping.
		int row = viewtable.getSelectedRow();
		row = findData(row);
		if (row >= 0) {
			final Rectangle rectCell = viewtable.getCellRect(row, 0, true);
			final Rectangle rectView = viewtable.getVisibleRect();
			// Scrolls only when the first cell of the found row is not fully visible.
			if (!rectView.contains(rectCell)) {
				viewtable.scrollRectToVisible(rectCell);
			}
			viewtable.setRowSelectionInterval(row, row);
		}
		else {
			JOptionPane.showMessageDialog(this,
					row == NOT_FOUND ? MSG_NOT_FOUND : (row == EMPTY_ROWS ? MSG_EMPTY_ROWS :
					(row == ERROR_SYNTAXIS) ? MSG_SYNTAXIS : MSG_ERROR),
						MSG_TITLE, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	
	/**
	 * Поиск данных, удовлетворяющих условиям
	 * 
	 * @param startRow - номер строки, с которой начинать поиск
	 * 
	 * @return Если находит данные, то возвращает номер строки, в которой найдены,
	 * если не находит, то отрицательный результат 
	 */
	private int findData(final int startRow) {
		final int countRows = table.getRowCount();
		// An empty table is reported before any pattern is compiled, so a bad expression in an
		// empty table yields the empty-table message.
		if (countRows == 0) return EMPTY_ROWS;
		final Component[] c = panelModel.getComponents();
		final Pattern[] regexp = new Pattern[args.length];
		int i = 0, n = 0;
		while (i < c.length) {
			// Positions i+1 and i+2 are the checkbox and text field of the triplet starting at
			// label i. n counts rows, so regexp[n] lines up with args[n].
			final JCheckBox check = (JCheckBox)c[i+1];
			final JTextField text = (JTextField)c[i+2];
			final String value = check.isSelected() ? text.getText() : null;
			// The pattern ignores case and the value is upper-cased, so letter case does not matter. An unchecked
			// field gives null and is ignored. A checked empty field matches any non-empty value.
			try {
				regexp[n] = (value != null) ? Pattern.compile(value, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE) : null;
			} catch (PatternSyntaxException e) {
				return ERROR_SYNTAXIS;
			}
			i += 3;
			n++;
		}
		// Searching begins on the row after the selection. Example: with 5 rows and row 3
		// selected, it checks rows 4, 0, 1, 2 and then 3 itself last, returning NOT_FOUND after 3.
		int findRow = (startRow < 0) ? 0 : startRow+1;
		Iterator<ITableRow> itRows = table.getRows();
		boolean find = false;
		// Skips the iterator forward to findRow, because rows are only reachable in order.
		for (i = 0; i < findRow; i++) itRows.next();
		while (true) {
			if (findRow == countRows) {
				// Without a selection the scan started at row 0, so reaching the end means every
				// row was checked.
				if (startRow < 0) return NOT_FOUND;
				findRow = 0;
				itRows = table.getRows();
			}
			final ITableRow tableRow = itRows.next();
			find = true;
			// A row matches only if every checked column matches. With no box checked, find stays
			// true and the first row examined is returned.
			for (i = 0; find && (i < args.length); i++) {
				if (regexp[i] != null) {
					final Object v = tableRow.getValue(args[i][0]);
					find = false;
					if (v != null) {
						final String s = v.toString().toUpperCase();
						if (s.length() > 0) {
							find = regexp[i].matcher(s).find();
						}
					}
				}
			}
			if (find) break;
			// The selected row is checked last. Returning here after it fails stops the
			// wrap-around from looping forever.
			if (findRow == startRow) return NOT_FOUND;
			findRow++;
		}
		return findRow;
	}
}
