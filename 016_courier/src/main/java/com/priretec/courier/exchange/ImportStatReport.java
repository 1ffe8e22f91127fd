/*
 * Imports statistical report XML files chosen by the user and turns each one that passes
 * validation into a saved document with the file as its attachment. importDoc resets the per-run
 * state, then shows the file chooser through Worker on the Swing event thread and waits for the
 * selection. It then walks the chosen files, checking each name and parsed content with checkFile.
 * Rejected files are collected by addErrors into one warning shown at the end. The returned count
 * is the number of documents saved.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.STATDocProperty;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.statform.FormAttrib;
import com.priretec.courier.statform.ParseFileName;
import com.priretec.courier.util.StatUtils;
import com.priretec.courier.util.xml.ReportsXMLProperty;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.w3c.dom.Element;

import ru.priretec.core.GUID;

public class ImportStatReport implements IImport
{
    /**
     * System name of the document type used both for each created document and for looking up its
     * "New" fill group.
     */
    private static final String DOC_TYPE = "STAT_REPORT";
    protected String importPath;
    protected IProgressIndicator ip;

    /**
     * Lets the user pick report files; the last used folder is remembered per organization.
     */
    public class Worker extends SwingWorker<File[], Void>
    {
        @Override
        protected File[] doInBackground() throws Exception
        {
            // The remembered folder is stored in user preferences under a key that includes the
            // current organization's system name, so each organization keeps its own last folder.
            String keyPref = "ImportStatReport.getPatc." +
                    Session.getSession().getCurrentOrg().getSystemName();
            Preferences pref = Preferences.userRoot();
            String save_path = pref.get(keyPref, null);

            // A stored folder replaces importPath only while it still exists; otherwise the
            // chooser starts at the path set by init.
            if (save_path != null && new File(save_path).exists())
                importPath = save_path;

            File[] files = null;

            AdvancedFileChooser chooser = new AdvancedFileChooser(importPath);

            chooser.setDialogTitle("Выбор файлов статистической отчетности");

            chooser.setFileFilter(new ExtensionFileFilter(new String[]{"xml"}, "файл отчетности"));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(true);

            if (chooser.showOpenDialog(UITools.getComponentOwner(ip.getParentComponent())) == AdvancedFileChooser.APPROVE_OPTION)
                files = chooser.getSelectedFiles();

            chooser.cancelSelection();
            // Only the parent of the first selected file is remembered, on the assumption that a
            // multi-selection comes from one folder; a cancelled dialog leaves the stored folder
            // unchanged.
            if (files != null)
                pref.put(keyPref, files[0].getParent());

            return files;
        }
    }

    /**
     * checkFile's dialogs treat only index 0 ("continue") as acceptance, so any other choice,
     * including closing the dialog, rejects the file.
     */
    public Object[] options = {"Продолжить", "Отменить"};
    private FormAttrib formAttrib;
    /**
     * Holds the error text collected during one importDoc run; importDoc recreates it on each
     * call.
     */
    private StringBuffer errors;

    public ImportStatReport()
    {
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so both a missing and an
     * empty value fall back to the relative folder "Import".
     */
    public void init(Element element) throws Exception
    {
        importPath = element.getAttribute("importPath");
        if (importPath == null || importPath.length() == 0)
            importPath = "Import";
    }

    public int importDoc(IProgressIndicator pi) throws Exception
    {
        // formAttrib, errors and ip must be set before the loop, because checkFile and addErrors
        // read them.
        formAttrib = new FormAttrib();
        errors = new StringBuffer();
        ip = pi;

        int impDoc = 0;

        File dir = new File(importPath);

        // If the configured folder is not a directory, the method returns 0 without showing the
        // chooser, even when a remembered folder exists.
        if (!dir.isDirectory())
            return impDoc;

        Worker worker = new Worker();
        // SwingWorker is a Runnable, so invokeLater runs doInBackground on the event dispatch
        // thread, where the dialog can be shown; get() then blocks the caller until a selection or
        // cancel comes back.
        SwingUtilities.invokeLater(worker);
        File[] listFiles = worker.get();

        if (listFiles == null)
            return impDoc;

        File file;
        String filename;
        String filename_uuid;
        ReportsXMLProperty xmlProp;
        String attachTypeFromSTAT;

        int countFiles = listFiles.length;

        ip.setProcessedInfo("Импорт данных");
        ip.setSize(countFiles);
        for (int i = 0; i < countFiles; ++i)
        {
            file = listFiles[i];
            if (file.isDirectory())
                continue;

            filename = file.getName();
            attachTypeFromSTAT = STATDocProperty.getAttachTypeByFileName(filename, STATDocProperty.OUTPUT);

            // A name from which no attachment type can be derived is recorded as an error and the
            // file is skipped without being parsed.
            if ((attachTypeFromSTAT == null) || (attachTypeFromSTAT.length() == 0))
            {
                addErrors(filename, "Неверное имя файла.\nДолжно быть: {КодФормы_ОКПО_Год_Месяц.xml}");
                continue;
            }

            try
            {
                xmlProp = ReportsXMLProperty.getInstance(file);
            }
            catch (Exception ex)
            {
                // Unlike validation failures, a parse error is shown at once in its own message
                // box rather than being added to the summary.
                MsgBox.showErrorMessage(ip.getParentComponent(), "Ошибка разбора файла: " + filename, ex);
                continue;
            }

            if (checkFile(xmlProp, filename))
            {
                int index = filename.lastIndexOf(".");
                // For example, a file named "report.xml" is stored as "report_<lowercase
                // guid>.xml", keeping stored names distinct. The untouched name is saved as
                // OriginalFileName, which checkFile later uses to detect repeat imports.
                filename_uuid = filename.substring(0, index) + "_" + GUID.createNew().plainLocase() + filename.substring(index);

                DocAttach docAttach = StatUtils.getDocAttach(attachTypeFromSTAT);

                docAttach.setDataFile(file);
                docAttach.setDelete(false);

                docAttach.getData().setTextParam("OriginalFileName", filename);
                docAttach.getData().setTextParam(AttachParams.FileName, filename_uuid);

                String reportName = formAttrib.isRegistredForms(ParseFileName.getCodeForm(filename)) ?
                        formAttrib.getFormName(ParseFileName.getCodeForm(filename)) :
                        "Незарегистрированный отчет";

                docAttach.getData().setTextParam("ReportName", reportName);

                DocType docType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(DOC_TYPE);
                Doc doc = new Doc(docType);
                doc.setName(reportName);

                doc.getContent().addAttach(docAttach);

                // A FileNotFoundException from the fill step is swallowed so the document is still
                // saved. Any other exception leaves importDoc and stops the remaining files.
                try
                {
                    FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
                }
                catch (FileNotFoundException e)
                {
                }

                DocumentFactory.getInstance().saveDocument(doc);
                doc.setImported(true);
                Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);

                impDoc++;
            }
        }

        // Errors from every rejected file are shown together in one dialog after the loop.
        if (errors.toString().length() != 0)
        {
            JOptionPane.showMessageDialog(pi.getParentComponent(), errors.toString(), "Предупреждение", JOptionPane.ERROR_MESSAGE);
        }
        return impDoc;
    }

    private boolean checkFile(ReportsXMLProperty xmlProp, String filename) throws Exception
    {
        String code;
        String okpo;

        // The two prompts come first and let the user continue anyway, either for an already
        // imported name or for an unregistered form code. Every later check fails hard and adds an
        // error.
        if (StatUtils.getDocIdFromAttachParamsByOriginalFileName(filename, true) != -1L)
        {
            if (JOptionPane.showOptionDialog(ip.getParentComponent(),
                    "Файл с именем " + filename + " импортировался ранее\n",
                    "Внимание", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, options, options[0]) != 0)
                return false;
        }

        if (!formAttrib.isRegistredForms(ParseFileName.getCodeForm(filename)))
        {
            if (JOptionPane.showOptionDialog(ip.getParentComponent(),
                    "Неизвестный код формы отчета в файле " + filename + "\n",
                    "Внимание", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, options, options[0]) != 0)
                return false;
        }

        code = xmlProp.getReportInfo(ReportsXMLProperty.REPORT_ATTR_CODE);
        // The form code must be present in the XML. It is trimmed only for this emptiness test, so
        // a padded value such as " 0601" later fails the exact comparison with the code in the
        // file name.
        if (code == null || code.trim().length() == 0)
        {
            addErrors(filename, "Не найден код формы отчетности в файле");
            return false;
        }

        okpo = ParseFileName.getOKPO(filename);

        // The OKPO is checked twice against the current organization: first as parsed from the
        // file name, then as read from the XML title section.
        if (!StatUtils.checkOKPO(okpo, Session.getSession().getCurrentOrg().getSystemName()))
        {
            addErrors(filename, "КОД ОКПО (" + okpo + " ) в имени файла не соответствует ОКПО организации.");
            return false;
        }

        if (!ParseFileName.getCodeForm(filename).equals(code))
        {
            addErrors(filename, "Код формы отчетности(" + code + " ) в файле " +
                    " не соответствует коду в имени файла.");
            return false;
        }

        okpo = xmlProp.getItemInfo(ReportsXMLProperty.TITLT_ATTR_OKPO);

        if (okpo == null || okpo.length() == 0)
        {
            addErrors(filename, "Отсутствует код ОКПО в файле");
            return false;
        }

        if (!StatUtils.checkOKPO(okpo, Session.getSession().getCurrentOrg().getSystemName()))
        {
            addErrors(filename, "Код ОКПО в файле(" + okpo + " ) не соответствует в имени файла.");
            return false;
        }

        return true;
    }

    private void addErrors(String filename, String err)
    {
        // Each entry is a dashed separator line, then the file name line, then the message.
        errors.append("--------------------------------------------\n")
                .append("Файл: ").append(filename).append("\n")
                .append(err).append("\n");
    }
}
