/*
 * Runs a one-shot import from a directory the user picks. The directory chooser runs on the Swing
 * event thread. The chosen path is put into the Database.DataURL template from the base config
 * file, and a DBMS connection is opened on the result. An ImportSession then imports encryption
 * keys, correspondents and signature keys, in that order, and the user can cancel before each
 * step. The connection is closed even when a step fails. A summary dialog, built from the
 * session's counters, is shown only when all three steps finish.
 */
package com.priretec.courier.exchange.c4import;

import com.priretec.courier.doc.User;
import com.priretec.courier.exchange.IImport;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.KeywordSubst;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class ImportC4Data implements IImport
{
  private String path;
  private String baseCfgFile;
  private String errorLogFile;
  private String attr_BANK,attr_BIC,attr_BANK_KS;


  public void init(Element xnode) throws Exception
  {
    path = xnode.getAttribute("importPath");
    baseCfgFile = xnode.getAttribute("baseCfgFile");
    errorLogFile = xnode.getAttribute("errorLogFile");
    // A missing XML attribute reads as an empty string, so an unset errorLogFile falls back to the
    // default log name.
    if(errorLogFile.length()==0) errorLogFile = "c4import.log";
    attr_BANK = xnode.getAttribute("attr_BANK");
    attr_BIC = xnode.getAttribute("attr_BIC");
    attr_BANK_KS = xnode.getAttribute("attr_BANK_KS");
  }

  private File selectDir(Component parent)
  {
    // With no importPath configured, the chooser starts in the JVM's working directory.
    File currPath = new File(path.length() == 0 ? System.getProperty("user.dir") : path);
    JFileChooser chooser = new AdvancedFileChooser(currPath);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    File dir = null;
    // The dialog reopens while the user confirms without a selection. Cancelling at any point
    // leaves dir null, which importDoc treats as a user cancel.
    while(chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
    {
      dir = chooser.getSelectedFile();
      if(dir == null)
        JOptionPane.showMessageDialog(parent,"Выберите рабочее место для импорта","Ошибка",JOptionPane.ERROR_MESSAGE);
      else break;
    }
    return dir;
  }

  /**
   * A Runnable cannot return a value, so the chosen directory is stored in a field and read after
   * invokeAndWait has finished.
   */
  class SelectDir implements Runnable
  {
    Component parent;
    File dir;
    SelectDir(Component _parent)
    {
      parent = _parent;
    }
    public void run()
    {
      dir = selectDir(parent);
    }
  }

  public int importDoc(IProgressIndicator pi) throws Exception
  {
    SelectDir selector;
    // invokeAndWait blocks this worker thread until the dialog closes on the event thread, so
    // selector.dir is final when it is read on the next line.
    SwingUtilities.invokeAndWait(selector = new SelectDir(pi.getParentComponent()));
    File dir = selector.dir;
    if(dir == null) throw new EUserCancelled();
    Map contextVars = new HashMap();
    contextVars.put("PDPath",dir.getPath());
    KeywordSubst resolver = new KeywordSubst(contextVars);

    ConfigProp baseCfg = new ConfigProp(baseCfgFile);
    String dataURL = baseCfg.getProperty("Database.DataURL");
    if(dataURL == null)
      throw new Exception("В файле "+baseCfgFile+" отсутствует настройка Database.DataURL");
    // The ${PDPath}-style keyword is replaced by the chosen directory. The value is written back
    // so that DBMS opens the database inside that directory.
    dataURL = resolver.resolve(dataURL);
    baseCfg.setProperty("Database.DataURL",dataURL);

    pi.setProcessedInfo("Подключение к "+dataURL+"...");
    DBMS db = new DBMS(baseCfg);
    db.openConnection();
    ImportSession session;
    try
    {
      // The session is created inside the try so the connection is still closed if its constructor
      // throws.
      session = new ImportSession(new File(errorLogFile),db,User.getCurrentUser());

      pi.setProcessedInfo("Импорт ключей шифрования...");
      // A cancel check before each step stops the sequence at that point. Steps already run are
      // not undone here.
      pi.checkCancelled();
      session.importCryptoKeys();

      pi.setProcessedInfo("Импорт корреспондентов...");
      pi.checkCancelled();
      session.importOrgs(attr_BANK,attr_BIC,attr_BANK_KS);
      
      pi.setProcessedInfo("Импорт ключей подписи...");
      pi.checkCancelled();
      session.importSignKeys();
    }
    finally
    {
      db.closeConnection();
    }
    // The summary is reached only when no step threw. It runs on the event thread after the
    // connection is closed.
    SwingUtilities.invokeAndWait(new ShowSuccess(pi.getParentComponent(),session));
    return 0;
  }

  class ShowSuccess implements Runnable
  {
    private Component parent;
    private ImportSession session;

    ShowSuccess(Component _parent,ImportSession _session)
    {
      parent = _parent;
      session = _session;
    }

    public void run()
    {
      String msg = "Импортированно:\nКорреспондентов: "+session.getImportedOrgs()+"\n"+
        "Ключей шифрования: "+session.getImportedCryptoKeys()+"\n"+
        "Ключей подписи: "+session.getImportedSignKeys();
      // When the session recorded an error, the summary becomes a warning that points the user to
      // the error log file.
      if(session.isWasError())
      {
        msg += "\nПри выполнении импорта произошли ошибки.\n"+
          "Проверьте файл "+errorLogFile;
        JOptionPane.showMessageDialog(parent, msg,
          "Ошибка",JOptionPane.WARNING_MESSAGE);
      }
      else
      {
        JOptionPane.showMessageDialog(parent, msg,
          "Информация",JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }

}
