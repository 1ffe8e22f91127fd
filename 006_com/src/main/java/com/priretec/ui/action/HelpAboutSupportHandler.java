/*
 * Handles the support menu command. It queries the system database for the current organisation's
 * module: version, build, update URL and support e-mail. It then opens a centred frame with one
 * HTML tab for each module returned. getModulesSupportUrls fills a map from module name to a
 * four-slot array indexed by the REF_SUPPORT_* constants, and prepareWindow reads that map to
 * build the tabs. A web link opens in the browser; a mailto link composes a message whose body is
 * a configuration report and whose attachment is a zip of recent log files.
 */
package com.priretec.ui.action;

import com.priretec.courier.action.handlers.ExportConfigToTextHandler;
import com.priretec.courier.app.Session;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

import ru.priretec.core.Log;

/**
 * Опция меню "Справка"->"Поддержка"
 */
public class HelpAboutSupportHandler extends Handler {

  /**
   * These are slot indexes into the String[4] built for each module; getModulesSupportUrls writes
   * by them and prepareWindow reads by them, so they must stay distinct and below 4.
   */
  private static final int REF_SUPPORT_VERSION = 0;
  private static final int REF_SUPPORT_BUILD = 1;
  private static final int REF_SUPPORT_URL = 2;
  private static final int REF_SUPPORT_MAIL = 3;
  private static final String icon = "com/priretec/courier/image/ccje.gif";
  /**
   * Joins support contacts to versioning rows on module system name and filters by one bound
   * parameter; the columns come back as module name, version, build, e-mail, then URL.
   */
  private static final String SELECT_QUERY = "SELECT VersioningModules.ModuleName,VersioningModules.Version,VersioningModules.Build,SupportModules.Email, SupportModules.Url FROM SupportModules INNER JOIN VersioningModules ON SupportModules.ModulesSystemName = VersioningModules.ModuleSystemName WHERE VersioningModules.ModuleSystemName = ?";

  public HelpAboutSupportHandler(IActionAccess acc) {
    super(acc);
  }

  public void execute() {
    // The module system name comes from the session's current organisation and is the only query
    // parameter.
    final String currentModule = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
    JPanel btnPane = new JPanel();
    btnPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    JButton btnExit = new JButton("Выход");
    btnPane.add(btnExit, 0);
    JTabbedPane tPane = new JTabbedPane();
    // If the query fails, the map is empty and the frame opens with no tabs.
    Map<String, String[]> params = getModulesSupportUrls(currentModule);
    prepareWindow(params, tPane);
    final JFrame f = new JFrame("Техническая поддержка");
    f.setSize(384, 320);
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    // Centring uses the fixed 384x320 size, e.g. on a 1920x1080 screen the top-left corner lands
    // at (768, 380).
    int x = (screenSize.width - f.getWidth()) / 2;
    int y = (screenSize.height - f.getHeight()) / 2;
    f.setLocation(x, y);
    // DISPOSE_ON_CLOSE releases only this frame; the Exit button does the same through dispose.
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    f.getContentPane().add(tPane, BorderLayout.CENTER);
    f.getContentPane().add(btnPane, BorderLayout.SOUTH);
    Image image = UITools.loadImage(icon);
    f.setIconImage(image);
    f.toFront();
    f.setVisible(true);
    btnExit.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        try {
          f.dispose();
        } catch (Exception ex) {
          throw new UnsupportedOperationException("Not supported yet.");
        }
      }
    });
  }

  private Map<String, String[]> getModulesSupportUrls(String currentModule) {
    // The map is keyed by module name, so if several rows share a module, only the last one read
    // is kept.
    Map<String, String[]> result = new HashMap<String, String[]>(1);
    DBMS db = DBMS.getSystemDBMS();
    try {
      // The connection stays locked for the whole query; the nested finally blocks close the
      // result set, then the statement, then release the lock, even when a step throws.
      db.lockConnection();
      try {
        PreparedStatement stmt = db.prepareStatement(SELECT_QUERY);
        stmt.setString(1, currentModule);
        try {
          ResultSet rs = stmt.executeQuery();
          try {
            while (rs.next()) {
              String[] urls = new String[4];
              String module = rs.getString(1);
              String ver = rs.getString(2);
              String bld = rs.getString(3);
              String email = rs.getString(4);
              // A missing e-mail or URL becomes an empty string, while version and build are
              // stored exactly as read.
              email = email == null ? "" : email;
              String url = rs.getString(5);
              url = url == null ? "" : url;
              urls[REF_SUPPORT_VERSION] = ver;
              urls[REF_SUPPORT_BUILD] = bld;
              urls[REF_SUPPORT_URL] = url;
              urls[REF_SUPPORT_MAIL] = email;
              result.put(module, urls);
            }
          } finally {
            rs.close();
          }
        } finally {
          stmt.close();
        }
      } finally {
        db.releaseConnection();
      }
    } catch (SQLException sqle) {
      String msg = "Ошибка получения данных о системе";
      MsgBox.showErrorMessage(msg, sqle);
      Log.error(msg, sqle);
    }
    return result;
  }

  public void prepareWindow(Map<String, String[]> params, JTabbedPane tPane) {
    for (String name : params.keySet()) {
      String[] refs = params.get(name);
      // The tab title is the name, a space, then version and build joined with no separator, e.g.
      // module "M", version "2.1", build "15" gives "M 2.115".
      String fullName = new StringBuffer(name).append(" ").append(refs[REF_SUPPORT_VERSION]).append(refs[REF_SUPPORT_BUILD]).toString();
      // The body is two centred blocks, the update page link and a mailto link, each followed by a
      // horizontal rule; the URL and the e-mail address also serve as the visible link text.
      StringBuffer body = new StringBuffer("<center><b>Страница с обновлениями для системы ").append(name).append(": </b><br><a href=").append(refs[REF_SUPPORT_URL]).append(">").append(refs[REF_SUPPORT_URL]).append("</a>").append("</center><br><hr width=\"75%\">").append("<center><b>Адрес электронной почты технической поддержки ").append(name).append(": </b>")
              .append("<br><a href=mailto:").append(refs[REF_SUPPORT_MAIL]).append(">").append(refs[REF_SUPPORT_MAIL]).append("</a>").append("</center><br><hr width=\"75%\"><br>");
      JEditorPane jep = new JEditorPane("text/html", body.toString());
      jep.setEditable(false);
      // Non-opaque, so the tab background shows through the read-only pane.
      jep.setOpaque(false);
      jep.addHyperlinkListener(new HyperlinkListener() {

        public void hyperlinkUpdate(HyperlinkEvent hle) {
          // Only activation clicks act; entering and leaving a link are ignored.
          if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
            try {
              // getURL is null when the href cannot form a URL; the resulting exception falls into
              // the catch below and is only logged.
              if (hle.getURL().getProtocol().equals("mailto")) {
                ExportConfigToTextHandler configToText = new ExportConfigToTextHandler(acc);
                // The report has to be prepared before getPreparedConfig is read for the body.
                configToText.prepareReport();
                Message msg = new Message();
                List<String> addrList = new ArrayList<String>(1);
                // getFile returns the part after "mailto:", which becomes the only recipient.
                addrList.add(hle.getURL().getFile());
                msg.setToAddrs(addrList);
                msg.setSubject("<Краткое изложение причины обращения>");
                msg.setBody(configToText.getPreparedConfig().toString());
                // The attachment is added only when a zip path came back; otherwise the mail goes
                // without logs.
                String createLogAttachFile = createLogAttachFile();
                if (createLogAttachFile != null) {
                  List<String> attachList = new ArrayList<String>(1);
                  attachList.add(createLogAttachFile);
                  msg.setAttachments(attachList);
                }
                Desktop.mail(msg);
              } else {
                // Any failure in either branch is logged, not shown to the user.
                Desktop.browse(hle.getURL());
              }
            } catch (Exception ex) {
              Log.error("Ошибка запуска внешнего приложения", ex);
            }
          }
        }

        /**
         * Метод создаёт временный файл, состоящий из последних логов
         * @return путь к файлу
         */
        private String createLogAttachFile() {
          String result = null;
          try {
            // Logs come from the directory that holds the current log file; listFiles returns null
            // when that is not a readable directory, and then no archive is made and null is
            // returned.
            File currentLogFileDir = Msg.getCurrentLogFile().getParentFile();
            File[] listFiles = currentLogFileDir.listFiles();
            if (listFiles != null) {
              // The archive is written into the log directory itself, which is why the loop below
              // skips logs.zip; an older copy is deleted first, and the new one is marked for
              // deletion when the JVM exits.
              File tempFile = new File(currentLogFileDir, "logs.zip");
              if (tempFile.exists()) {
                tempFile.delete();
              }
              tempFile.deleteOnExit();
              result = tempFile.getAbsolutePath();
              // After sorting by path, walking from the end picks the files with the highest names
              // first.
              Arrays.sort(listFiles);
              ZipOutputStream zipo = new ZipOutputStream(new FileOutputStream(tempFile));
              try {
                zipo.setMethod(ZipOutputStream.DEFLATED);
                zipo.setLevel(Deflater.BEST_COMPRESSION);
                int count = 0;
                // Directories and the archive itself are skipped and not counted, e.g. with seven
                // plain files named a.log to g.log, g.log down to c.log are zipped.
                for (int i = listFiles.length - 1; i >= 0; i--) {
                  File logFile = listFiles[i];
                  if (!logFile.isDirectory() && !logFile.getName().equals("logs.zip")) {
                    zipFile(logFile, zipo);
                    if (++count == 5) {
                      break;
                    }
                  }
                }
              } finally {
                // finish writes the zip's closing directory, and close also closes the underlying
                // FileOutputStream.
                zipo.flush();
                zipo.finish();
                zipo.close();
              }
            }
          } catch (IOException e) {
          }
          return result;
        }

        /**
         * Добавление файла на архивацию
         */
        private void zipFile(File source, ZipOutputStream zip) throws IOException {
          // A source that is not a regular file is skipped; the entry takes its time and size from
          // the file.
          if (source.isFile()) {
            ZipEntry ze = new ZipEntry(source.getName());
            ze.setTime(source.lastModified());
            ze.setSize(source.length());
            zip.putNextEntry(ze);
            FileInputStream fis = new FileInputStream(source);
            try {
              // Bytes are copied into the open entry, which stays open until the next putNextEntry
              // or finish closes it.
              StreamPump.pumpStreams(fis, zip);
            } finally {
              fis.close();
            }
          }
        }
      });
      JPanel editPane = new JPanel();
      editPane.setLayout(new BoxLayout(editPane, BoxLayout.PAGE_AXIS));
      editPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      editPane.add(jep);
      // Each module becomes a tab titled fullName, holding the read-only pane inside 10-pixel
      // padding.
      tPane.add(fullName, editPane);
    }
  }
}
