package com.priretec.ui;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Вывод текущего ToolTipText для всех пунктов меню.
 * 
 * Пример использования:
 * <pre>
 * <code>
 * &nbsp;&nbsp;&nbsp;&nbsp;public class MainWindow extends JFrame {
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;JLabel showLine; // Строка для отображения текущего ToolTip.
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;JMenuBar menuBar;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;public MainWindow() {
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;menuBar = new JMenuBar();
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Меню Файл --
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;JMenu fileMenu = new JMenu("Файл");
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileMenu.setToolTipText("Действия с файлом");
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;menuBar.add(fileMenu);
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;JMenuItem saveItem = new JMenuItem("Сохранить");
 * ......
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}
 * </code>
 * </pre>
 * 
 */
public class MenuTipsShower implements ChangeListener {
	private JMenuBar menuBar;
	private SingleSelectionModel model;
	private JLabel showLine;
	
	/**
	 * Конструктор.
	 * 
	 * @param menuBar Меню, ToolTipText с текущего пункта
	 * которого будет отображён в строке showLine.
	 * @param showLine Строка, в которой будет отображаться
	 * ToolTipText для текущего пункта указанного меню menuBar.
	 */
	public MenuTipsShower(JMenuBar menuBar, JLabel showLine) {
		this.menuBar = menuBar;
		this.showLine = showLine;
		// The listener stays on this model for its life, and a model set on the bar later is not
		// followed.
		this.model = menuBar.getSelectionModel();
		this.model.addChangeListener(this);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// An index of -1 means no menu is selected, and the label is then cleared to an empty
		// string.
		int i = this.model.getSelectedIndex();
		String s = ""; //$NON-NLS-1$
		if (i >= 0) {
			// Only the bar's top-level menus are read, so the tooltip shown is the menu's, or its
			// text when it has no tooltip.
			JMenu menu = this.menuBar.getMenu(i);
			s = menu.getToolTipText();
			if (s == null) s = menu.getText();
		}
		this.showLine.setText(s);
	}

}
