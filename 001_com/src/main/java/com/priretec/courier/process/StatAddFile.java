/*
 * Lets the user pick one or more files and attaches each one to a letter as a separate enclosure
 * document. execute first requires the letter to have addressees, then gets the files from
 * getFileList, which shows the chooser on the event thread through ShowFileChooser and remembers
 * the last folder per organization. Files whose names match the statistical or accounting report
 * patterns are refused with a message. Every other file goes to createDoc, which saves a new
 * enclosure, links it from the letter and copies the letter's addressees onto it.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.UITools;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.Msg;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Добавление файла в качестве вложения
 */
public class StatAddFile extends DocProcess {
  private static final String attachType = "Stat" + "приложениеПисьма";
  private static final String docTypeCreate = "STAT_TEXTENCLOSURE";
  private Doc doc;

  /**
   * Three underscore-separated number groups, then either a single number or at least two
   * "number_text" parts ending in a dot, then a case-insensitive xml extension; for example
   * "1_2_3_4.xml" matches through the single-number branch.
   */
  public static final String PATTERN_STAT_FILENAME = "\\d+[_]\\d+[_]\\d+[_](((\\d+[_].*){2,}[.])|\\d+[.])[xX][mM][lL]";
  public static final String PATTERN_BUCH_FILENAME = "^(NO_)(.*)(x|X)(m|M)(l|L)";

  /**
   * Returns the approved selection from doInBackground, or null when the dialog is closed any
   * other way.
   */
  public class ChooserFileSwingWorker extends SwingWorker<File[], Void> {
    private Component parentComponent;
    private String currenDir;

    public ChooserFileSwingWorker(Component parentComponent, String currenDir) {
      this.parentComponent = parentComponent;
      this.currenDir = currenDir;
    }

    // Main task. Executed in background thread.
    @Override
    protected File[] doInBackground() throws Exception {
      AdvancedFileChooser chooser = new AdvancedFileChooser(currenDir);
      chooser.setMultiSelectionEnabled(true);
      chooser.setAcceptAllFileFilterUsed(false);
      File[] flist = (File[]) null;
      if (chooser.showOpenDialog(UITools.getComponentOwner(parentComponent)) == JFileChooser.APPROVE_OPTION) {
        flist = chooser.getSelectedFiles();
      }

      return flist;
    }
  }

  @Override
  public boolean execute(Doc doc) throws Exception {

    // проверка адресатов
    if (doc.getDestinations().size() == 0) {
      JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), 
        "Не назначены адресаты у Письма.\n" + "Назначьте адресатов и повторите попытку.");
      return false;
    }

    this.doc = doc;

    File[] flist = getFileList();
    if (flist != null) {
      for (File sf : flist) {
        try {
          // A file that matches neither report pattern becomes an enclosure; a matching one gets a
          // message saying it must be imported as a report.
          if (!sf.getName().matches(PATTERN_STAT_FILENAME) && !sf.getName().matches(PATTERN_BUCH_FILENAME)) {
            createDoc(sf);
          }
          else {
            // For example "NO_data.xml" matches the accounting pattern and gets the accounting
            // wording; a name that matches only the statistical pattern gets the statistical
            // wording.
            boolean isBuch = sf.getName().matches(PATTERN_BUCH_FILENAME);
            StringBuffer msg = new StringBuffer("Выбранный файл (").append(sf.getName())
              .append(") должен быть отправлен как ")
              .append(isBuch ? "бухгалтерский" : "статистический").append(" отчет.\n")
              .append("Для отправки файла необходимо выполнить импорт ")
              .append(isBuch ? "бухгалтерской" : "статистической").append(" отчетности.");

            JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), msg.toString());

          }
        } catch (Exception e) {
          Msg.logMessage("Произошла ошибка при добавлении файла");
          Msg.logStackTrace(e);
        }
      }
    }
    // Returns true even when the dialog was cancelled or no file was attached.
    return true;
  }

  /**
   * Создание приложения к Письму
   */
  private void createDoc(File file) throws Exception {
    // An empty file is reported to the user and no enclosure is created for it.
    if (file.length() == 0) {
      String msg = new StringBuffer("Документ не создан!\n").append("Размер добавляемого файла равен нулю.\n Файл: ")
        .append(file.getAbsolutePath()).toString();
      JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), 
        msg);
      return;
    }
    DocType dtLinkProt = DocType.getDocTypeBySystemName(docTypeCreate);

    Doc prot = DocumentFactory.getInstance().createDocument(dtLinkProt);

    // The attachment keeps the file's name and uses its attach type's name as its comment.
    DocAttach da = StatUtils.getDocAttach(attachType);
    da.setRemoveSource(false);
    da.setDataFile(file);
    da.getData().setTextParam(AttachParams.FileName, file.getName());
    da.getData().setTextParam(AttachParams.Comment, da.getAttachType().getName());
    prot.getContent().getAttaches().addAttach(da);

    // создаем документ на диске
    prot.save();

    // Создание ссылки от Письма к приложению
    ExchangeUtil.createLink(doc, prot);
    // The letter is saved again so that it keeps the new link.
    doc.save();

    // назначение адресатов
    List<DocDestination> docDest = doc.getDestinations();
    // Each addressee is rebuilt from its target organization, so the enclosure gets its own
    // destination objects and does not share the letter's.
    List<DocDestination> newDocDest = new ArrayList<DocDestination>();
    for (DocDestination dd : docDest) {
      newDocDest.add(new DocDestination(dd.getTargetOrg()));
    }
    prot.setDestinations(newDocDest);
  }

  public File[] getFileList() throws Exception {
    // The last used folder is stored in user preferences under a key that includes the current
    // organization's system name, so each organization reopens in its own folder.
    String keyPref = "AddFile.getFileList." + Session.getSession().getCurrentOrg().getSystemName();
    Preferences pref = Preferences.userRoot();
    String currenDir = pref.get(keyPref, null);
    // A missing or deleted saved folder falls back to the working directory.
    if (currenDir == null || !new File(currenDir).exists()) {
      currenDir = System.getProperty("user.dir");
    }

    AdvancedFileChooser chooser = new AdvancedFileChooser(currenDir);
    chooser.setMultiSelectionEnabled(true);
    chooser.setAcceptAllFileFilterUsed(false);
    File[] flist = null;

    // диалог выбора файлов показывается в потоке обработки событий
    ShowFileChooser showFileChooser = new ShowFileChooser(chooser);
    // invokeAndWait blocks until the dialog closes, so this must not be called from the event
    // dispatch thread.
    SwingUtilities.invokeAndWait(showFileChooser);
    flist = showFileChooser.getFileList();

    // Remembers the folder of the first selected file for the next call.
    if (flist != null)
      pref.put(keyPref, flist[0].getParent());

    return flist;
  }

  /**
   * Carries the chooser's result from the event thread back to getFileList; flist stays null
   * unless the dialog is approved.
   */
  class ShowFileChooser implements Runnable {
    File[] flist;
    AdvancedFileChooser chooser;

    public ShowFileChooser(AdvancedFileChooser chooser) {
      super();
      this.chooser = chooser;
    }

    @Override
    public void run() {
      if (chooser.showOpenDialog(UITools.getComponentOwner(getRule().getActionAccess()
        .getParentComponent())) == JFileChooser.APPROVE_OPTION) {
        flist = chooser.getSelectedFiles();
      }
    }

    public File[] getFileList() {
      return flist;
    }
  }

}
