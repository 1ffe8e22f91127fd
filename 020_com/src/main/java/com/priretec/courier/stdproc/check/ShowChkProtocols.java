package com.priretec.courier.stdproc.check;

import com.priretec.ui.StateableJDlg;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.clf.Log;
import ru.priretec.courier.deploy.pens.table.PFRTableModel;

/**
 * На этом экране производится показ протоколов. Можно выбрать несколько,
 * нажав клавишу <SHIFT>.
 */
public class ShowChkProtocols extends StateableJDlg implements ActionListener,
    ListSelectionListener {

	/** Команда запуска просмотрщика файла */
	private final static String ATTR_RUN = "cstart.bat {0}";

	/** Формат команды запуска просмотрщика */
	private final static MessageFormat runFormat = new MessageFormat(ATTR_RUN);

	/** Логгер */
	private static Log logger = Log.getLogger(com.priretec.courier.stdproc.check.ShowChkProtocols.class.getName());

	/** Создаём модель таблицы */
	private PFRTableModel tableModel;

	/** Наша таблица */
	public JTable jTable;

	/** Устанавливаем режим выделения */
	private ListSelectionModel lsm;

	/** Кнопка просмотра файла */
	protected JButton buttonShowFile;

	/** Кнопка закрытия окна */
	private JButton buttonExit;

	private List fileList;

	/** Задаём ширину окна */
	public static final int WIDTH = 300;

	/** Задаём высоту окна */
	public static final int HEIGHT = 300;

	/** Задаём массив файлов */
	private File[] listFiles = {new File("Нет файла")};

	/** Список файлов протоколов проверки */
	private List listChkProtoFiles;

	/** Список протоколов проверки */
	private List returnListFiles = new ArrayList();

	/** Конструктор класса для диалоговых окон */
	public ShowChkProtocols(Dialog parent, String caption) {
		// The third argument true is passed on to StateableJDlg.
		super(parent, caption, true);
		init();
	}

	/** Конструктор класса для фрэймов */
	public ShowChkProtocols(Frame parent, String caption) {
		super(parent, caption, true);
		init();
	}

	/**
	 * Построение интерфейса окна
	 */
	public void init() {

		//Слушатель
		this.addWindowListener(new WindowsListener());

		//Получаем размер экрана
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		//Задаём пределы формата
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		//Создаём панель
		JPanel jPanel = new JPanel(new GridBagLayout());
		JPanel button_panel = new JPanel();

		//Задаём размер границ отступа
		jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		//Создаём кнопки
		buttonShowFile = new JButton("Просмотреть файл");
		buttonExit = new JButton("Отмена");

		//Устанавливаем слушатель
		buttonShowFile.addActionListener(this);
		buttonExit.addActionListener(this);

		//Создаём модель таблицы
		tableModel = new PFRTableModel(new Object[][] {}, getColumnName());

		//Наша новая таблица
		jTable = new JTable(tableModel);

		//Устанавливаем режим выделения
		lsm = jTable.getSelectionModel();

		//Слушатель выделения таблицы
		lsm.addListSelectionListener(this);

		//События без времени, actionPerformed их пропускает
		actionPerformed(new ActionEvent(buttonShowFile, 1, ""));
		actionPerformed(new ActionEvent(buttonExit, 1, ""));

		// Both buttons go into a JPanel with its default FlowLayout, which ignores the "West" name
		// and places them in the order they are added.
		button_panel.add("West", buttonShowFile);
		button_panel.add("West", buttonExit);

		//Прокручиваемая область
		int vsbPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		int hsbPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;

		//Помещаем таблицу в ск-роллируемую панель
		JScrollPane jsp = new JScrollPane(jTable, vsbPolicy, hsbPolicy);

		//Обрамление и его заголовок
		TitledBorder titleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), " Выбранные файлы: ");

		//Создаём строку с "путем" к файлам отчетов проверки
		JLabel labelPath = new JLabel(" Файлы отчетов проверки: ");

		//Добавляем обрамлю к нашему JScroll'у
		jsp.setBorder(titleBorder);

		//Устанавливаем начертание шрифта
		labelPath.setFont(labelPath.getFont().deriveFont(Font.BOLD));

		//все элементы, связанные с интерфейсом
		jPanel.add(labelPath);
		this.getContentPane().add("North", jPanel);
		this.getContentPane().add("Center", jsp);
		this.getContentPane().add("South", button_panel);
		// The window is centred on the screen. For example, a 1920x1080 screen gives the position
		// (810, 390). showWindow later calls pack and moves the window relative to its parent.
		this.setSize(WIDTH, HEIGHT);

		//Задаём параметры окна и его размеры
		this.setLocation(screenSize.width / 2 - WIDTH / 2, screenSize.height / 2 - HEIGHT / 2);

		//Включаем наши кнопочки
		buttonShowFile.setEnabled(true);
		buttonExit.setEnabled(true);

	}

	/**
	 * Запускаем прорисовку нашего окна
	 */
	public void showWindow(List _listFiles) {

		//Получаем список нашей таблицы
		listChkProtoFiles = _listFiles;

		// Rows are added to the existing model. Calling this again appends to the table rather
		// than replacing it.
		setValues(listChkProtoFiles);//Устанавливаем значения таблицы

		pack();

		setLocationRelativeTo(super.getParent());

		// If the dialog is modal, show() returns only after the dialog is closed.
		show();

	}

	/**
	 * Получаем имена колонок
	 */
	private String[] getColumnName() {

		return new String[] {"Имя файла"};

	}

	/**
	 * Устанавливаем значения таблицы
	 */
	private void setValues(List listProtocols) {

		//Если список пустой, то ничего не делаем
		if (listProtocols.isEmpty()) {
			// For an empty list, listFiles keeps its single initial entry and the table stays
			// empty.
			return;
		}
		//Собираем список файлов, пропуская каталоги
		java.util.List newList = new ArrayList();
		int n = listFiles.length;
		for (Iterator ite = listProtocols.iterator(); ite.hasNext(); ) {
			File file = (File) ite.next();
			Msg.logMessage("ошибочные:" + file.getName());
			// Directories are skipped both in the table and in newList, so table row i always
			// matches listFiles[i]. runViewer depends on this match.
			if (file.isDirectory()) {
				continue;
			}
			tableModel.addRow(new Object[] {file.getName()});
			newList.add(file);
		}
		n = newList.size();
		File[] files = new File[n];
		for (int i = 0; i < n; i++) {
			files[i] = (File) newList.get(i);
		}
		// listFiles is replaced only after all rows have been added.
		listFiles = files;

	}

	/**
	 * Обработка нажатий кнопок
	 */
	public void actionPerformed(ActionEvent event) {

		// Events with a zero timestamp are ignored. The calls from init rely on this.
		if (event.getWhen() <= 0) {
			return;
		}

		if (buttonExit.equals(event.getSource())) {
			closeWindow();
		}

		if (buttonShowFile.equals(event.getSource())) {
			runViewer();
		}

	}

	/**
	 * Запускаем Вьюверное
	 */
	private void runViewer() {
		// Nothing happens without a selection. With several rows selected, only the lead row is
		// opened.
		if ((listFiles.length <= 0) || (lsm == null) || (lsm.getLeadSelectionIndex() < 0)) {
			return;
		}
		File fileToView = listFiles[lsm.getLeadSelectionIndex()].getAbsoluteFile();
		try {
			// The absolute path fills in {0} as one argument. For example, "C:\w\TMP\r.txt" gives
			// "cstart.bat" and "C:\w\TMP\r.txt".
			String[] cmd = ATTR_RUN.split(" ");
			for (int i = 0; i < cmd.length; i++) {
				cmd[i] = new MessageFormat(cmd[i]).format(new Object[] {
				    fileToView
				});
			}
			Process proc = Runtime.getRuntime().exec(cmd);
			// waitFor blocks until the batch process exits. Because this runs from a button
			// handler, the dialog does not respond until then.
			proc.waitFor();
		} catch (Exception ex) {
			// Launch errors are only logged, and the dialog stays open.
			logger.warning("Ошибка при запуске View", ex);
		}

	}

	/**
	 * Служит для закрытия окна
	 */
	public void closeWindow() {

		//Пропадаем с экрана
		this.setVisible(false);

		//Уничтожаем наш объект
		this.dispose();
	}

	/**
	 * Реализация интерфейса ListSelectionListener; выбор строки
	 * учитывается при запуске просмотра.
	 */
	public void valueChanged(ListSelectionEvent e) {
	}

	/**
	 * Получим лист протоколов проверки
	 * 
	 * @return - лист файлов протоколов проверки
	 */
	public List getReturnListFiles() {

		return returnListFiles;

	}

	/** Внутренний класс - слушатель */
	private class WindowsListener implements WindowListener {

		/**
		 * Метод, который срабатывает при сворачивании окна
		 */
		public void windowIconified(WindowEvent e) {
		}

		/**
		 * Метод, который срабатывает при разворачивании окна
		 */
		public void windowDeiconified(WindowEvent e) {
		}

		/**
		 * Метод, который срабатывает при активации окна
		 */
		public void windowActivated(WindowEvent e) {
		}

		/**
		 * Метод, который срабатывает при деактивации окна
		 */
		public void windowDeactivated(WindowEvent e) {
		}

		/**
		 * Метод, который срабатывает при открытии окна
		 */
		public void windowOpened(WindowEvent e) {
		}

		/**
		 * Метод, который срабатывает при закрытии окна
		 */
		public void windowClosed(WindowEvent e) {
		}

		/**
		 * Метод, который срабатывает при закрытии окна
		 */
		public void windowClosing(WindowEvent e) {
		}

	}

}
