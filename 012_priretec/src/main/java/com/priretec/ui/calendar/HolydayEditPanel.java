/*
 * Edits a list of holidays and stores it as an XML file. A day picker and a single-holiday editor
 * sit above a row of add, remove and change buttons, then a row of load, save and save-as buttons,
 * and the holiday list fills the bottom. Picking a row in the list loads that holiday into the
 * editor, and the buttons copy it back into the list. Add, remove and change set a dirty flag that
 * enables the Save button; a successful save or load clears it. The file that Save writes to is
 * set by loading a file or by the first Save.
 */
package com.priretec.ui.calendar;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.GridBagTools;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.calendar.model.Holyday;
import com.priretec.ui.calendar.model.HolydayList;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Редактор списка нерабочих дней
 */

public class HolydayEditPanel extends JPanel implements IStateable {
  private static final long serialVersionUID = -7755756398825268197L;
  
  /**
   * Directories last used in the save and open dialogs, kept apart so each dialog reopens where it
   * was last used; while null the chooser starts in its default directory.
   */
  private File lastPathSave, lastPathOpen;
  private DayField df;
  private HolyDayEditor ep;
  private HolyDayListEditor lp;
  private JButton fileButton;
  /**
   * Dirty flag; change() keeps it and the enabled state of fileButton in step.
   */
  private boolean haveChange;
  /**
   * Target of the Save button; set by OpenAction or by the first SaveAction, and never by
   * SaveAsAction.
   */
  private File currentFile;
  private DayFieldModel model;
  private Locale locale;

  /**
   * Used only by the public constructors, to run the JPanel constructor before the fields are
   * checked.
   */
  private HolydayEditPanel() {
    super();
  }

  /**
   * @param aModel @see DayField#DayField(DayFieldModel)
   */
  public HolydayEditPanel(DayFieldModel aModel) {
    this(aModel, Locale.getDefault());
  }

  /**
   * @param aModel @see DayField#DayField(DayFieldModel)
   * @param aLocale @see DayField#DayField(DayFieldModel, Locale)
   */
  public HolydayEditPanel(DayFieldModel aModel, Locale aLocale) {
    // A null model is rejected and a null locale falls back to the default; both must be set
    // before init() builds the child components from them.
    this();
    if (aModel == null)
      throw new NullPointerException("The Model could not be null!");
    model = aModel;
    if (aLocale == null)
      locale = Locale.getDefault();
    else
      locale = aLocale;
    init();
  }

  public boolean beChanged() {
    return haveChange;
  }

  /**
   * Only the list editor's state is persisted; the day field and holiday editor keep none.
   */
  public void saveState(Properties prop, String part) {
    if (lp != null)
      lp.saveState(prop, part);
  }

  public void restoreState(Properties prop, String part) {
    if (lp != null)
      lp.restoreState(prop, part);
  }

  private void init() {
    GridBagTools gbt = new GridBagTools(this);
    df = new DayField(model, locale);
    df.setBorder(new EtchedBorder());
    ep = new HolyDayEditor(model, locale);
    ep.setBorder(new EtchedBorder());
    lp = new HolyDayListEditor();

    JButton delButton = new JButton(new RemoveAction());
    JButton addButton = new JButton(new AddAction());
    JButton saveButton = new JButton(new ChangeAction());
    JButton loadButton = new JButton(new OpenAction());
    JButton saveAsButton = new JButton(new SaveAsAction());
    fileButton = new JButton(new SaveAction());
    // Save starts disabled and is enabled only by change(true), so a freshly built panel offers
    // nothing to save.
    fileButton.setEnabled(false);
    
    gbt.first().noResizePutAt(GridBagConstraints.CENTER).add(df);
    gbt.clear().fill(GridBagConstraints.BOTH).weight(1.0, 0.0).last().add(ep);
    // The blank label takes the first cell of the button row.
    gbt.first().resizeHorizontal().putAt(GridBagConstraints.SOUTHWEST).labelInsets().add(new JLabel(""));
    gbt.fillAndResizeHorizontal().add(addButton);
    gbt.fillAndResizeHorizontal().add(delButton);
    gbt.fillAndResizeHorizontal().lastFill().add(saveButton);
    gbt.first().resizeHorizontal().putAt(GridBagConstraints.SOUTHWEST).labelInsets().add(new JLabel(""));
    gbt.fillAndResizeHorizontal().add(loadButton);
    gbt.fillAndResizeHorizontal().add(fileButton);
    gbt.fillAndResizeHorizontal().lastFill().add(saveAsButton);
    gbt.first().fillAll().last().add(lp);
    // Connects list selection to the editor; see TableSelectionListener.
    lp.addSelectionListener(new TableSelectionListener());
  }

  private void change(boolean b) {
    haveChange = b;
    fileButton.setEnabled(b);
  }

  /**
   * Returns null when the dialog is cancelled or an overwrite is refused, otherwise the chosen
   * file with ".xml" added if needed. The directory is remembered before the overwrite question,
   * so even a refused overwrite updates lastPathSave. Example: typing "holidays" in /tmp gives
   * /tmp/holidays.xml, and lastPathSave becomes /tmp.
   */
  private File queryFile(boolean save) {
    AdvancedFileChooser chooser = new AdvancedFileChooser();
    if (save)
      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
    else
      chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    // Removes every built-in filter, including the accept-all one, so the XML filter is the only
    // choice offered.
    FileFilter[] filter = chooser.getChoosableFileFilters();
    for (int i = 0; i < filter.length; i++)
      chooser.removeChoosableFileFilter(filter[i]);
    ExtensionFileFilter defFilter = new ExtensionFileFilter(
        new String[] {".xml"}, "Список праздников");
    chooser.addChoosableFileFilter(defFilter);
    File path = null;
    if (save)
      path = lastPathSave;
    else
      path = lastPathOpen;
    chooser.setCurrentDirectory(path);
    chooser.setFileFilter(defFilter);
    int returnVal = chooser.showDialog(SwingUtilities.windowForComponent(this),
        null);
    File file = null;
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      file = chooser.getSelectedFile();
      file = checkExt(file);
      if (save)
        lastPathSave = file.getParentFile();
      else
        lastPathOpen = file.getParentFile();
      boolean b = true;
      if (save && file.exists())
        b = queryRewrite(file, this);
      if (!b)
        return null;
    }
    return file;
  }
  
  /**
   * The suffix test is case sensitive, so "list.XML" becomes "list.XML.xml".
   */
  private File checkExt(File file) {
    String name = file.toString();
    if (!name.endsWith(".xml"))
      return new File(name + ".xml");
    return file;
  }

  /**
   * Returns true only for Yes; No, closing the dialog, or any exception while showing it counts as
   * a refusal.
   */
  private static boolean queryRewrite(File file, Component c) {
    try {
      String msg = 
        "Заменить существующий файл " + file + "?";
      int res = JOptionPane.showConfirmDialog(
          c, msg , "Сохранение", JOptionPane.YES_NO_OPTION);
      if (res != JOptionPane.OK_OPTION)
        return false;
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
  
  /**
   * Wraps the current rows in a HolydayList and writes it as Windows-1251 XML. The dirty flag is
   * cleared only if the write succeeds; on failure the error is logged and shown, and the flag
   * stays set.
   */
  private void save(File file) {
    try {
      HolydayList hl = new HolydayList();
      hl.setHolydayList(lp.getHolydayList());
      XMLPersistence.save(hl, file.getAbsolutePath(), "Windows-1251");
      change(false);
    } catch (Exception ex) {
      Msg.logStackTrace(ex);
      Msg.message(Msg.ALERT, ex.toString());
    }
  }
  
  class TableSelectionListener implements ListSelectionListener {
    public TableSelectionListener() {
    }

    public void valueChanged(ListSelectionEvent e) {
      Holyday hd = lp.getCurrent();
      // Keeps the editor showing whichever row is currently selected in the list.
      ep.setHolyday(hd);
    }
  }

  class DaySelector implements ChangeListener {

    public void stateChanged(ChangeEvent evt) {
      if (evt.getSource() instanceof JLabel) {
        // Uses the clicked label's text as the day in the editor.
        ep.setDay(((JLabel) evt.getSource()).getText());
      }
    }
  }

  class RemoveAction extends IconAction {

    RemoveAction() {
      super("Удалить", "Удалить выбранный день из списка");
    }

    public void actionPerformed(ActionEvent ae) {
      // The row returned by removeCurrent is selected again, so the selection moves to a
      // neighbouring row after a delete.
      int row = lp.removeCurrent();
      lp.select(row);
      change(true);
    }
  }

  class AddAction extends IconAction {

    AddAction() {
      super("Добавить", "Добавить выбранный день как новый");
    }

    public void actionPerformed(ActionEvent ae) {
      // Inserts the holiday now in the editor and selects the row it landed in.
      int row = lp.add(ep.getHolyday());
      lp.select(row);
      change(true);
    }
  }

  class ChangeAction extends IconAction {

    ChangeAction() {
      super("Изменить", "Добавить выполненные изменения в список");
    }

    public void actionPerformed(ActionEvent ae) {
      // Applies the editor's values with updateHolyday, then asks the list to redisplay.
      ep.updateHolyday();
      lp.update();
      change(true);
    }
  }

  class OpenAction extends IconAction {

    OpenAction() {
      super("Загрузить", "Загрузить список из файла");
    }

    public void actionPerformed(ActionEvent ae) {
      File file = queryFile(false);
      // dialog cancelled
      if (file == null)
        return;
      // Set before loading is attempted, so a file that fails to load still becomes the Save
      // target.
      currentFile = file;
      try {
        HolydayList hl = XMLPersistence.load(HolydayList.class,
            file.getAbsolutePath());
        // A null load result empties the list instead of keeping the old rows.
        if (hl != null)
          lp.setHolydayList(hl.getHolydayList());
        else
          lp.setHolydayList(null);
        change(false);
      } catch (Exception ex) {
        Msg.logStackTrace(ex);
        Msg.message(Msg.ALERT, ex.toString());
      }
    }
  }

  class SaveAction extends IconAction {

    SaveAction() {
      super("Сохранить", "Сохранить изменения в файле");
    }

    public void actionPerformed(ActionEvent ae) {
      // Writes to the file last opened, or asks for one if none was opened. Save as never changes
      // this target.
      if (currentFile == null)
        currentFile = queryFile(true);
      // Still null if the save dialog was cancelled or an overwrite refused.
      if (currentFile == null)
        return;
      save(currentFile);
    }
  }

  class SaveAsAction extends IconAction {

    SaveAsAction() {
      super("Сохранить как", "Сохранить изменения в новом файле");
    }

    public void actionPerformed(ActionEvent ae) {
      File file = queryFile(true);
      // dialog cancelled or overwrite refused
      if (file == null)
        return;
      save(file);
    }
  }
}
