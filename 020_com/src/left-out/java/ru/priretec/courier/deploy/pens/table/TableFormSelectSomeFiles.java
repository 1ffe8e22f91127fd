/*
 * Specialises the file-selection dialog for pension imports by filtering the files on the import
 * type and allowing several files to be returned at once. filterFile drops directories; for types
 * other than DSV and REESTRDSV, checkYear must accept the year encoded in the file name, and names
 * starting with pzapiska are then accepted without being parsed. Any other file is parsed as XML,
 * and checkImportType keeps it only if its typeSved is among the types that PensUtil allows for
 * importType. Import takes any number of selected rows, and Import all takes every listed file.
 * Because the superclass constructor calls init, the whole widget setup runs before importType is
 * assigned.
 */
package ru.priretec.courier.deploy.pens.table;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

public class TableFormSelectSomeFiles
    extends TableFormSelectFile {
  // тип импорта. по нему же отбираются файлы
  protected final String importType;
  /**
   * Year boundary used by checkYear: SZV1 needs a year before it, SZV3+ADV10 needs exactly this
   * year, and an empty type needs a later year.
   */
  protected static final int MIDDLE_YEAR_SVED = 2001;
  protected final String ZAPISKA_PREFIX = "pzapiska";
  /**
   * This field must not get an initializer: init assigns it during the superclass constructor, and
   * a field initializer would run later and overwrite it.
   */
  protected JButton buttonImportAll;

  /**
   * Констуктор
   * @param parent Dialog где мы находимся в данный момент
   * @param caption String caption
   */
  public TableFormSelectSomeFiles(Dialog parent, String caption, File importPath,
                                  String importType) {
    // A null mask is passed on, so directory changes call PensUtil.getListFilesFromDir with null.
    super(parent, caption, importPath, null);
    this.importType = importType;
  }

  /**
   * Констуктор
   * @param parent Frame где мы находимся в данный момент
   * @param caption String caption
   */
  public TableFormSelectSomeFiles(Frame parent, String caption, File importPath,
                                  String importType) {
    super(parent, caption, importPath, null);
    this.importType = importType;
  }

  /**
   * Called from the superclass constructor, so importType is still null here and must not be used.
   */
  public void init() {
    isExit = false;
    addWindowListener(new TableFormSelectFile.WindowsListener());
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.WEST;
    gc.weightx = 1.0;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    JPanel jPanel = new JPanel(new GridBagLayout());
    JPanel button_panel = new JPanel();
    jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    buttonImport = new JButton("Импорт выбранных файлов");
    buttonImportAll = new JButton("Импортировать все файлы");
    buttonShowFile = new JButton("Просмотреть файл");
    buttonChangePath = new JButton("Сменить каталог ...");
    buttonExit = new JButton("Выход");
    buttonShowFile.addActionListener(this);
    buttonImport.addActionListener(this);
    buttonChangePath.addActionListener(this);
    buttonExit.addActionListener(this);
    buttonImportAll.addActionListener(this);
    tableModel = new PFRTableModel(new Object[][] {}, getColumnName());
    jTable = new JTable(tableModel);
    lsm = jTable.getSelectionModel();
    lsm.addListSelectionListener(this);
    // These events also carry a timestamp of 0 and return at the guard in actionPerformed.
    actionPerformed(new ActionEvent(buttonImport, 1, ""));
    actionPerformed(new ActionEvent(buttonShowFile, 1, ""));
    actionPerformed(new ActionEvent(buttonChangePath, 1, ""));
    actionPerformed(new ActionEvent(buttonExit, 1, ""));
    actionPerformed(new ActionEvent(buttonImportAll, 1, ""));
    button_panel.add(BorderLayout.WEST, buttonImport);
    button_panel.add(BorderLayout.WEST, buttonImportAll);
    button_panel.add(BorderLayout.WEST, buttonShowFile);
    button_panel.add(BorderLayout.WEST, buttonChangePath);
    button_panel.add(BorderLayout.WEST, buttonExit);
    int v = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    int h = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    JScrollPane jsp = new JScrollPane(this.jTable, v, h);
    TitledBorder titleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
                                                " Файлы для импорта: ");
    labelPath = new JLabel(" Файлы в (" + fullImportPath.getPath() + "): ");
    jsp.setBorder(titleBorder);
    labelPath.setFont(labelPath.getFont().deriveFont(Font.BOLD));
    jPanel.add(labelPath);
    this.getContentPane().add(BorderLayout.NORTH, jPanel);
    this.getContentPane().add(BorderLayout.CENTER, jsp);
    this.getContentPane().add(BorderLayout.SOUTH, button_panel);
    this.setSize(WIDTH, HEIGHT);
    this.setLocation(screenSize.width / 2 - WIDTH / 2, screenSize.height / 2 - HEIGHT / 2);
    // Import all is never disabled, and an empty list is handled when it is pressed.
    buttonShowFile.setEnabled(false);
    buttonImport.setEnabled(false);
  }

  // слушалка файлов с измененной логикой
  public void valueChanged(ListSelectionEvent ex) {
    // Import accepts any number of selected rows, while View still needs exactly one.
    if (jTable.getSelectedRowCount() != 0) {
      buttonImport.setEnabled(true);
    }
    else {
      buttonImport.setEnabled(false);
    }
    if (jTable.getSelectedRowCount() != 1) {
      buttonShowFile.setEnabled(false);
    }
    else {
      buttonShowFile.setEnabled(true);
    }
  }

  /**
   * Отбор файлов для окна импорта в зависимости от типа импорта
   * @param file File проверяемый файл
   * @return boolean показывать ли файл
   */
  protected boolean filterFile(File file) {
    // в любом случае - папка не показывается
    if (file.isDirectory()) {
      // Directories are excluded for every import type.
      return false;
    }
    // в случае дсв год и префикс не проверяем
    if (!"DSV".equalsIgnoreCase(importType) && !"REESTRDSV".equalsIgnoreCase(importType)) {
      // файлы должны быть подходящего для типа импорта года
      if (!checkYear(file)) {
        // For types other than DSV and REESTRDSV, a file whose year does not fit the type is
        // rejected before its content is read.
        return false;
      }
      // если название файла начинается на заданный префикс то пропускаем без проверки конечного файла
      if (file.getName().toLowerCase().startsWith(ZAPISKA_PREFIX)) {
        // Names with the note prefix pass once their year fits, without being parsed.
        return true;
      }
    }
    // проверка конечного файла
    return checkImportType(file);
  }

  /**
   * Проверяет, что тип сведений в файле допустим для текущего типа импорта
   * @param file File
   * @return boolean
   */
  protected boolean checkImportType(File file) {
    // разбираем файл и определяем фактический тип сведений
    IPensFileParser pfp = new PensFileParserXML();
    pfp.setFile(file);
    try {
      // Any parse failure is logged with a timestamp, and the file is hidden.
      pfp.parse();
    }
    catch (Exception exc) {
      Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + "фильтр окна импорта: " +
                     exc.getMessage());
      return false;
    }
    // The type read from the file is compared case-insensitively with each allowed type, and the
    // first match accepts the file.
    String typeSved = pfp.getTypeSved();
    String[] availiableTypes = PensUtil.getAvailiableImportTypes(importType);
    for (int i = 0; i < availiableTypes.length; i++) {
      if (availiableTypes[i].equalsIgnoreCase(typeSved)) {
        return true;
      }
    }
    return false;
  }

  // выбрали
  public void actionPerformed(ActionEvent event) {
    // события без времени (вызовы из init) не обрабатываем
    if (event.getWhen() <= 0) {
      return;
    }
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
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File dir = chooser.getSelectedFile
            ();
        if (dir != null) {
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
        // mask is null for this dialog, so the file list depends only on what PensUtil returns for
        // a null mask.
        listFiles = PensUtil.getListFilesFromDir(fullImportPath, mask);
        tableModel.setNumRows(0);
        setValues(listFiles);
      }
    }
    if (buttonImport.equals(event.getSource())) {
      // вот кнопка нас вытягивает на выбранные файлы
      int[] index = jTable.getSelectedRows();
      for (int i = 0; i < index.length; i++) {
        // The selected row numbers index listFiles directly, as in the superclass.
        returnListFiles.add(this.listFiles[index[i]]);
      }
      closeWindow();
    }
    if (buttonImportAll.equals(event.getSource())) {
      // импорт всего списка файлов
      // в списке вообще что-то нарисовано?
      if (listFiles.length > 0) {
        // все файлики пихаем
        for (int i = 0; i < listFiles.length; i++) {
          // Every filtered file is added in table order, whatever the selection.
          returnListFiles.add(this.listFiles[i]);
        }
        closeWindow();
      }
      else {
        // With an empty list a warning is shown and the dialog stays open.
        JOptionPane.showMessageDialog(null,
                          "Список файлов для импорта пуст",
                              "Импорт не возможен",
                              JOptionPane.WARNING_MESSAGE);
      }
    }
  }

  // проверка года файла по типу импорта
  protected boolean checkYear(File file) {
    // cv-2-y-197test032-org-pfr-test057-f-697037a7-d12a-4d08-9fa4-23de1c30c7c6.xml
    String fileName = file.getName().toLowerCase();
    // Reads the year from the name, either as two digits before the first dot for note files or as
    // the text between "-y-" and "-org-".
    int year;
    if (fileName.startsWith(ZAPISKA_PREFIX)) {
      // берем 2 цифры перед точкой и если >=97 добавляем к ним 1900, иначе 2000
      int index = fileName.indexOf(".");
      // Without a dot the year cannot be read. The prefix contains no dot, so any dot lies at
      // index 8 or later, and index - 2 stays valid.
      if (index == -1) {
        return false;
      }
      try {
        int twoDigitsYear = Integer.parseInt(fileName.substring(index - 2, index));
        // Example: pzapiska97.xml gives 97 and the year 1997; pzapiska05.xml gives 5 and the year
        // 2005.
        year = twoDigitsYear + (twoDigitsYear < 97 ? 2000 : 1900);
      }
      catch (NumberFormatException exc) {
        return false;
      }
    }
    else {
      // Other names need "-y-" followed by "-org-". Otherwise the file is rejected.
      if (fileName.indexOf("-y-") == -1 ||
          fileName.toLowerCase().indexOf("-org-") < fileName.indexOf("-y-") + 3) {
        // Rejects the name unless "-org-" starts at or after the end of "-y-".
        return false;
      }
      try {
        // Example: x-y-2005-org-1.xml has "-y-" at 1 and "-org-" at 8, so substring(4, 8) gives
        // "2005"; text that is not a number is rejected.
        year = Integer.parseInt(fileName.
                                substring(fileName.
                                          toLowerCase().
                                          indexOf("-y-") + 3,
                                          fileName.
                                          toLowerCase().indexOf("-org-")));
      }
      catch (NumberFormatException exc) {
        return false;
      }
    }
    // Examples: SZV1 accepts 2000, SZV3+ADV10 accepts only 2001, and an empty type accepts 2002;
    // any other import type is rejected here.
    if (("SZV1".equalsIgnoreCase(importType) && year < MIDDLE_YEAR_SVED) ||
        ("SZV3+ADV10".equalsIgnoreCase(importType) && year == MIDDLE_YEAR_SVED) ||
        (importType.equals("") && year > MIDDLE_YEAR_SVED)) {

      return true;
    }
    return false;
  }
}
