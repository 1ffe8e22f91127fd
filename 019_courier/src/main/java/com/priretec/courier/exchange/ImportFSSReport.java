/*
 * Imports FSS report files chosen by the user. Each accepted file becomes a new document of the
 * configured type, with the file attached and fields filled from the file name, and is then saved.
 * init reads docType, filePattern and importPath from a configuration element and must run before
 * importDoc. importDoc passes the Worker to the Swing event thread with invokeLater and waits on
 * get for the chosen files. Each file then goes through size, duplicate-name and cancel checks
 * before docSave stores it, and importDoc returns the number of saved documents.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.FSSUtils;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Element;

/**
 * Импорт выбранных пользователем файлов отчетности ФСС (Форма-4):
 * для каждого файла создается документ с приложенным файлом.
 */

public class ImportFSSReport implements IImport {

    /**
     * Starting folder for the chooser, "Import" by default. importDoc checks this value before the
     * Worker may replace it with the saved preference.
     */
    protected String importPath;
    protected String importDocType;
    /**
     * Set by importDoc before the Worker runs; both the Worker and importMessage read it, so it
     * must not be null when they are called.
     */
    protected IProgressIndicator ip;
    
    /**
     * Button labels for the duplicate-file dialog; only index 0 lets the import of that file
     * continue.
     */
    public Object[] options = {"Продолжить", "Отменить"};
    
    /**
     * Regular expression that the filter matches against the whole file name through
     * String.matches.
     */
    private String filePattern;

    /**
     * Attach type passed to FSSUtils.addAttach for every created document.
     */
    private String attachType = "FSSФорма-4";
    
    /**
     * 512 * 1024 = 524288 bytes. A file of exactly 524288 bytes is accepted and one of 524289
     * bytes is rejected.
     */
    private static final long ATTR_IMPORT_MAX_FILE_SIZE = 512 * 1024;
    
    public class Worker extends SwingWorker<File[], Void> {

        @Override
        protected File[] doInBackground() throws Exception {
            // The key ends with the current organization's system name, so each organization
            // remembers its own last folder.
            String keyPref = new StringBuilder("ImportFSSReport.getPatc.").append(Session.getSession().getCurrentOrg().getSystemName()).toString();
            Preferences pref = Preferences.userRoot();
            String save_path = pref.get(keyPref, null);
            // The saved folder is used only while it still exists; otherwise the chooser opens at
            // importPath.
            if(save_path != null && new File(save_path).exists()) {
                importPath = save_path;
            }

            File[] files = null;

            AdvancedFileChooser chooser = new AdvancedFileChooser(importPath);
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setDialogTitle(
                    "Выбор файлов отчетности ФСС");
            chooser.setFileFilter(new ExtensionFSSFileFilter(
                    new String[]{filePattern}, "Форма-4"));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(true);
            // The dialog owner is derived from the progress indicator's parent component; files
            // stays null if the user cancels.
            if (chooser.showOpenDialog(
                    UITools.getComponentOwner(ip.getParentComponent())) == JFileChooser.APPROVE_OPTION) {
                files = chooser.getSelectedFiles();
            }
            chooser.cancelSelection();

            // Stores the folder of the first selected file so the next import opens there.
            if(files != null)
                pref.put(keyPref, files[0].getParent());
            
            return files;
        }

        /** Фильтр для файлов **/
        private class ExtensionFSSFileFilter extends FileFilter {
            private String filePattern;
            private String desc;

            public ExtensionFSSFileFilter(String[] pattern, String desc) {
                // Only the first element of the pattern array is kept.
                this.filePattern = pattern[0];
                this.desc = desc;
            }

            /* (non-Javadoc)
             * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
             */
            @Override
            public boolean accept(File file) {
                // Directories are always accepted so the user can navigate the chooser.
                if (file.isDirectory() || file.getName().matches(filePattern)) {
                    return true;
                }
                return false;
            }

            /* (non-Javadoc)
             * @see javax.swing.filechooser.FileFilter#getDescription()
             */
            @Override
            public String getDescription() {
                return desc;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.exchange.IImport#init(org.w3c.dom.Element)
     */
    public void init(Element element) throws Exception {

        importDocType = element.getAttribute("docType");
        filePattern = element.getAttribute("filePattern");
        importPath = element.getAttribute("importPath");

        // A missing attribute gives an empty string from the DOM, so both cases fall back to the
        // relative folder "Import".
        if (importPath == null || importPath.length() == 0) {
            importPath = "Import";
        }
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.exchange.IImport#importDoc(com.priretec.ui.waitpls.IProgressIndicator)
     */
    public int importDoc(IProgressIndicator pi) throws Exception {

        ip = pi;

        int impDoc = 0;
        File dir = new File(importPath);

        if (!dir.isDirectory()) {
            return 0;
        }

        //Получаем входящие файлы
        Worker worker = new Worker();
        SwingUtilities.invokeLater(worker);
        // get waits until doInBackground has run on the event thread and returns its array, or
        // null when the dialog was cancelled.
        File[] listFiles = worker.get();

        if (listFiles == null) {
            return 0;
        }
        int countFiles = listFiles.length;

        ip.setProcessedInfo("Импорт данных");
        ip.setSize(countFiles);
        for (int i = 0; i < countFiles; i++) {
            File file = listFiles[i];
            if (file.isDirectory()) {
                continue;
            }
            String filename = file.getName();

            // Empty files are logged, reported in a dialog and skipped, and they are not counted.
            if(file.length() <= 0) {
            	String mess = new StringBuilder("Документ не создан! Размер добавляемого файла равен нулю. ").append(file.getAbsolutePath()).toString();
            	CommonUtils.logMessage(mess);
            	JOptionPane.showMessageDialog(ip.getParentComponent(), mess, "Внимание", JOptionPane.ERROR_MESSAGE);
            	continue;
            }
            
            if(file.length() > ATTR_IMPORT_MAX_FILE_SIZE) {
                String mess = new StringBuilder("Импорт невозможен! Размер импортируемого файла \"")
                .append(filename).append("\" не может превышать 512 кбайт").toString();
                CommonUtils.logMessage(mess);
                JOptionPane.showMessageDialog(ip.getParentComponent(), mess, "Внимание", JOptionPane.ERROR_MESSAGE);
                continue;
            }

            // A result of -1 means no earlier document holds an attachment with this original
            // name. Any answer other than option 0, including closing the dialog, skips the file.
            if(FSSUtils.getDocIdFromAttachParamsByOriginalFileName(filename,true) != -1 ) {
                if(JOptionPane.showOptionDialog(ip.getParentComponent(),
                        new StringBuilder("Файл с именем ").append(filename)
                            .append(" импортировался ранее\n").toString(),
                        "Внимание", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) != 0) {
                    continue;
                }
            }

            Doc doc = null;
            DocType dt = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(
                    importDocType);

            doc = new Doc(dt);
            // The "New" fill group pre-fills the content only when one is defined for this
            // document type.
            if (FillGroupManager.getInstance().isFillGroupExist(dt, "New")) {
                FillGroup fill = FillGroupManager.getInstance().getFillGroup(
                        dt, "New");
                fill.processDoc(doc.getContent());
            }

            FSSUtils.addAttach(doc, file, false, "", file.getName(), attachType);

            addFields(doc, filename);

            // Progress is set to the zero-based index before saving, so it trails the number of
            // processed files by one.
            ip.setProgress(i);
            try {
                ip.checkCancelled();
            } catch (EUserCancelled e) {
                // Пользователь нажал кнопку "Cancel".
                if (JOptionPane.showConfirmDialog(ip.getParentComponent(),
                        "Остановить импорт?",
                        " Внимание",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                    // On confirmed cancel, the unsaved document built for the current file is
                    // deleted and the count of earlier saved documents is returned. If the user
                    // answers No, the loop goes on and this document is saved.
                    if (doc != null) {
                        DocumentFactory.getInstance().deleteDocument(doc, true);
                    }
                    return impDoc;
                }
            }

            // The counter grows only on a successful save; docSave reports any failure itself.
            if (docSave(doc)) {
                impDoc++;
            }
        }

        return impDoc;
    }


    /**
    * Заполняет поля документа по имени импортируемого файла
    * @param doc документ
    * @param filename имя файла
    */
    private static void addFields(Doc doc, String filename) {
        // Splits on underscores and dots, so "name_Y_P.ext" gives [name, Y, P, ext]. YEAR takes Y
        // and PERIOD takes P, and a name with fewer than two separators makes the index access
        // throw.
        String[] spl = filename.split("(_)|(\\.)");

        // DD receives today's date formatted as dd.MM.yyyy.
        doc.getContent().getField("DD").setValue((new SimpleDateFormat("dd.MM.yyyy")).format(new Date()));
        doc.getContent().getField("YEAR").setValue(spl[1]);
        doc.getContent().getField("PERIOD").setValue(spl[2]);
        doc.getContent().getField("FILENAME").setValue(filename);
    }

     /**
     * Сохраняет импортированный документ и устанавливает получателей по умолчанию
     * @param doc документ
     */
    protected boolean docSave(Doc doc) {
        try {
            // The document is marked imported, saved, registered in the cache and given its
            // default destinations. It is then saved again so that the destinations are stored.
            // Any exception is shown through importMessage and yields false.
            doc.setImported(true);
            DocumentFactory.getInstance().saveDocument(doc);
            DocumentFactory docFactory = DocumentFactory.getInstance();
            docFactory.registerDocumentInCache(doc);
            //Ставим получателей по умолчанию
            Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
            
            DocumentFactory.getInstance().saveDocument(doc);
            
            return true;
        } catch (Exception ex) {
            importMessage(ex.toString(),
                          "Ошибка при сохранении документа:",
                          JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Вывод сообщений для импорта/экспорта
     * @param message_ - сообщение
     * @param title_ - заголовок диалогового окна
     * @param type_ - тип окна
     */
    protected void importMessage(String message_, String title_, int type_) {
        // Without a parent component, the message is not shown at all.
        if (ip.getParentComponent() != null) {
            JOptionPane.showMessageDialog(ip.getParentComponent(), message_,
                                          title_, type_);
        }
    }
    
}
