/*
 * Shows a modal dialog that lists the files of a directory in a one-column table and lets the user
 * pick one of them. The caller constructs it, which builds the widgets through init, then calls
 * showWindow with candidate files, which blocks until the dialog closes. Afterwards the caller
 * reads isExit and getReturnListFiles. Rows come from setValues, which keeps listFiles aligned
 * with the table so that a row number indexes directly into listFiles. The View, Import, Change
 * directory and Exit buttons all act through the shared fields tableModel, listFiles,
 * fullImportPath and returnListFiles.
 */
package ru.priretec.courier.deploy.pens.table;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.StateableJDlg;
import com.priretec.util.CFile;

import java.awt.BorderLayout;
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
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.clf.Log;
import ru.priretec.pens.PensUtil;

public class TableFormSelectFile extends StateableJDlg
    implements ActionListener, ListSelectionListener {
  /**
   * Command line for the viewer: the quoted path of cstart.bat in the JVM working directory, a
   * space, then the quoted argument {0}, joined with a backslash as on Windows.
   */
  public static final String ATTR_RUN =
      "\"" + System.getProperty("user.dir") + "\\" +
      "cstart.bat" + "\"" + " \"{0}\"";
  /**
   * runViewer fills {0} with the path of the temporary copy, for example "TMP\a.xml".
   */
  public static final MessageFormat runFormat = new MessageFormat(ATTR_RUN);
  public static Log logger = Log.getLogger(TableFormSelectFile.class.getName());
  /** Собственно хранитель информации */
  public PFRTableModel tableModel;
  public JTable jTable; // собственно сама таблица
  public ListSelectionModel lsm;
  protected JButton buttonShowFile;
  protected JButton buttonImport;
  protected JButton buttonChangePath;
  protected JButton buttonExit;
  protected JLabel labelPath;
  /** Текущий обрабатываемый каталог. В нем лежат файлы */
  protected File fullImportPath;
  /** Просто размеры формы */
  public static final int WIDTH = 300;
  public static final int HEIGHT = 300;
  /**
   * Holds one entry until showWindow or setValues replaces it with the filtered array, whose
   * positions match the table rows.
   */
  public File listFiles[] = new File[] {
      new File("Нет файла")};
  /** Выбранные файлы */
  public List returnListFiles = new ArrayList();
  /**
   * Passed to PensUtil.getListFilesFromDir when the directory is changed.
   */
  public String[] mask;
  /** выход, либо импорт */
  public boolean isExit;

  /**
   * Констуктор
   * @param parent Dialog где мы находимся в данный момент
   * @param caption String caption
   */
  public TableFormSelectFile(Dialog parent,
                             String caption,
                             File importPath,
                             String[] mask) {
      // The third argument makes the dialog modal, so show() in showWindow does not return until
      // closeWindow hides it.
      super(parent, caption, true);
    fullImportPath = importPath;
    this.mask = mask;
    init();
  }

  /**
   * Констуктор
   * @param parent Frame где мы находимся в данный момент
   * @param caption String caption
   */
  public TableFormSelectFile(Frame parent, String caption, File importPath, String[] mask) {
      super(parent, caption, true);
    fullImportPath = importPath;
    this.mask = mask;
    init();
  }

  /**
   * Стандартные формошные делишки
   */
  public void init() {
    isExit = false;
    // Every handler of this listener is empty, so window events cause no action here.
    addWindowListener(new WindowsListener());
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.WEST;
    gc.weightx = 1.0;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    JPanel jPanel = new JPanel(new GridBagLayout());
    JPanel button_panel = new JPanel();
    jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    buttonImport = new JButton("Импортировать файл");
    buttonShowFile = new JButton("Просмотреть файл");
    buttonChangePath = new JButton("Сменить каталог ...");
    buttonExit = new JButton("Выход");
    buttonShowFile.addActionListener(this);
    buttonImport.addActionListener(this);
    buttonChangePath.addActionListener(this);
    buttonExit.addActionListener(this);
    tableModel = new PFRTableModel(new Object[][] {}, getColumnName());
    jTable = new JTable(tableModel);
    lsm = jTable.getSelectionModel();
    lsm.addListSelectionListener(this);
    // The three-argument ActionEvent constructor leaves the timestamp at 0, so each of these calls
    // stops at the getWhen guard in actionPerformed.
    actionPerformed(new ActionEvent(buttonImport, 1, ""));
    actionPerformed(new ActionEvent(buttonShowFile, 1, ""));
    actionPerformed(new ActionEvent(buttonChangePath, 1, ""));
    actionPerformed(new ActionEvent(buttonExit, 1, ""));
    // The panel keeps its default FlowLayout, so the buttons line up left to right in the order
    // they are added.
    button_panel.add(BorderLayout.WEST, buttonImport);
    button_panel.add(BorderLayout.WEST, buttonShowFile);
    button_panel.add(BorderLayout.WEST, buttonChangePath);
    button_panel.add(BorderLayout.WEST, buttonExit);
    int v = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    int h = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    JScrollPane jsp = new JScrollPane(this.jTable, v, h);
    TitledBorder titleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
                                                " Выбранные файлы: ");
    labelPath = new JLabel(" Файлы в (" + fullImportPath.getPath() + "): ");
    jsp.setBorder(titleBorder);
    labelPath.setFont(labelPath.getFont().deriveFont(Font.BOLD));
    jPanel.add(labelPath);
    this.getContentPane().add(BorderLayout.NORTH, jPanel);
    this.getContentPane().add(BorderLayout.CENTER, jsp);
    this.getContentPane().add(BorderLayout.SOUTH, button_panel);
    this.setSize(WIDTH, HEIGHT);
    // Centres the window, for example x = 1920 / 2 - 150 = 810 and y = 1080 / 2 - 150 = 390 on a
    // 1920x1080 screen; showWindow later moves it relative to the parent.
    this.setLocation(screenSize.width / 2 - WIDTH / 2, screenSize.height / 2 - HEIGHT / 2);
    // View and Import stay disabled until valueChanged sees a suitable selection.
    buttonShowFile.setEnabled(false);
    buttonImport.setEnabled(false);
  }

  /**
   * Показать окно с таблицей файлов
   * @param listFiles исходный список файлов
   */
  public void showWindow(File listFiles[]) {
    // The raw array is stored first and then replaced by setValues with only the files that pass
    // filterFile; rows are appended to whatever the model already holds.
    this.listFiles = listFiles;
    setValues(this.listFiles);
    this.pack();
    setLocationRelativeTo(super.getParent());
    this.show();
  }

  public String[] getColumnName() {
    return new String[] {
        "Имя файла"};
  }

  /**
   * Заносим в таблицу файлы, прошедшие фильтр
   * @param listFiles File[] список файлов
   */
  public void setValues(File[] listFiles) {
    // A null array leaves both the table and listFiles unchanged.
    if (listFiles == null) {
      return;
    }
    List newList = new ArrayList();
    for (int i = 0, n = listFiles.length; i < n; i++) {
      File file = listFiles[i];
      // Example: [a.xml, subdir, b.xml] gives rows "a.xml" and "b.xml" and listFiles [a.xml,
      // b.xml], so row 1 maps to b.xml.
      if (filterFile(file)) {
        tableModel.addRow(new Object[] {
            file.getName()}
                          );
        newList.add(file);
      }
    }
    // Replacing listFiles with the filtered array is what lets Import and View use row numbers as
    // indexes.
    File[] files = new File[newList.size()];
    for (int i = 0, n = files.length; i < n; i++) {
      files[i] = (File) newList.get(i);
    }
    this.listFiles = files;
  }

  // выбрали
  public void actionPerformed(ActionEvent event) {
    // события без времени (вызовы из init) не обрабатываем
    if (event.getWhen() <= 0) {
      return;
    }
    // The checks are independent ifs, and a source matches at most one button.
    if (buttonExit.equals(event.getSource())) {
      isExit = true;
      closeWindow();
    }
    if (buttonShowFile.equals(event.getSource())) {
      runViewer();
    }
    if (buttonChangePath.equals(event.getSource())) {
      // вот кнопка меняет каталог вообще (и соответственно - файлы).
      JFileChooser chooser = new AdvancedFileChooser(fullImportPath);
      chooser.setDialogTitle("Выбор каталога");
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      chooser.setMultiSelectionEnabled(false);
      // Cancelling the chooser leaves the directory, label and table unchanged.
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File dir = chooser.getSelectedFile();
        if (dir != null) {
          // A typed name that does not exist falls back to its parent, for example a missing
          // C:\data\new.xml gives C:\data.
          if (!dir.exists()) {
            fullImportPath = dir.getParentFile();
          }
          else {
            fullImportPath = dir;
          }
        }
        // вычисляем каталог
        if (fullImportPath.isFile()) {
          fullImportPath = fullImportPath.getParentFile();
        }
        labelPath.setText(" Файлы в (" + fullImportPath.getPath() + "):");
        listFiles = PensUtil.getListFilesFromDir(fullImportPath, mask);
        // The rows are cleared first because setValues only appends, and stale rows would break
        // the row-to-listFiles mapping.
        tableModel.setNumRows(0);
        setValues(listFiles);
      }
    }
    if (buttonImport.equals(event.getSource())) {
      // вот кнопка нас вытягивает на выбранные файлы
      int[] index = jTable.getSelectedRows();
      for (int i = 0; i < index.length; i++) {
        returnListFiles.add(this.listFiles[index[i]]);
      }
      closeWindow();
    }
  }

  /**
   * The base filter rejects only directories; subclasses override it to narrow the list.
   */
  protected boolean filterFile(File file) {
    if (file.isDirectory()) {
      return false;
    }
    return true;
  }

  /**
   * Выход из импорта
   * @return boolean нажали импорт или выход.
   */
  public boolean isExit() {
    return isExit;
  }

  /**
   * Копирует выбранный файл в каталог TMP (файлу .do добавляется расширение .xls),
   * открывает копию через cstart.bat и после закрытия удаляет её
   */
  public void runViewer() {
    // Returns silently when the list is empty or no row has the lead selection.
    if ( (listFiles.length <= 0) || (this.lsm == null) || (this.lsm.getLeadSelectionIndex() < 0)) {
      return;
    }
    File from = new File(listFiles[this.lsm.getLeadSelectionIndex()].getPath());
    File to = null;
    // Example: report.do is copied to TMP/report.do.xls and other.xml to TMP/other.xml; TMP is
    // relative to the working directory.
    if ( (from.getName()).endsWith(".do")) {
      to = new File("TMP", from.getName() + ".xls");
    }
    else {
      to = new File("TMP", from.getName());
    }
    // скопировать
    try {
      CFile.copyFile(from, to);
      String cmd = runFormat.format(new Object[] {
                                    to.getPath()}
                                    );
      final Process proc = Runtime.getRuntime().exec(cmd);
      final File copy = to;
      // Both output streams are read so that the child process cannot stall on a full pipe.
      drain(proc.getInputStream());
      drain(proc.getErrorStream());
      // A separate thread waits for the viewer process to exit, so the calling thread is not
      // blocked. Only then is the copy deleted.
      new Thread() {
        public void run() {
          try {
            proc.waitFor();
          }
          catch (InterruptedException ex) {
            // After an interruption the method returns early, so the temporary copy is kept.
            logger.warning("Ошибка при запуске View", ex);
            return;
          }
          // удалить временную копию
          copy.delete();
        }
      }.start();
    }
    catch (Exception ex) {
      // A failure while copying or launching is only logged, and the dialog stays open.
      logger.warning("Ошибка при запуске View", ex);
    }
  }


  /**
   * Reads the stream to its end and discards the bytes, then closes it; an IOException just ends
   * the thread.
   */
  private static void drain(final InputStream in) {
    Thread t = new Thread() {
      public void run() {
        byte[] buf = new byte[4096];
        try {
          while (in.read(buf) != -1) {
          }
          in.close();
        }
        catch (IOException ignored) {
        }
      }
    };
    // Daemon threads do not keep the JVM running after the application's other threads finish.
    t.setDaemon(true);
    t.start();
  }

  /**
   * Hiding the modal dialog lets the blocked show() call in showWindow return to the caller.
   */
  public void closeWindow() {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Дежурная слушалка файлов
   * @param ex ListSelectionEvent
   */
  public void valueChanged(ListSelectionEvent ex) {
    // Runs on every selection change, so the buttons follow the selection as it changes.
    int rowCount = jTable.getSelectedRowCount();
    if (rowCount != 1) {
      buttonShowFile.setEnabled(false);
      buttonImport.setEnabled(false);
    }
    else {
      // выделена ровно одна строка, можно импортировать
      buttonShowFile.setEnabled(true);
      buttonImport.setEnabled(true);
    }
    if (rowCount != 1) {
      // если выделена не одна строка, то просмотр недоступен
      buttonShowFile.setEnabled(false);
    }
    else {
      buttonShowFile.setEnabled(true);
    }
  }

  /**
   * Returns the live list that the Import button fills, not a snapshot.
   */
  public List getReturnListFiles() {
    return returnListFiles;
  }

  class WindowsListener
      implements WindowListener {
    public void windowIconified(WindowEvent e) {

    }

    public void windowDeiconified(WindowEvent e) {

    }

    public void windowActivated(WindowEvent e) {

    }

    public void windowDeactivated(WindowEvent e) {

    }

    public void windowOpened(WindowEvent e) {

    }

    public void windowClosed(WindowEvent e) {

    }

    public void windowClosing(WindowEvent e) {

    }

  }

}
