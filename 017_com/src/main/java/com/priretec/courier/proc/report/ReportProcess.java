/*
 * Listens to report events and, on export, asks the user whether to save the report as a document
 * instead of exporting it. Saving writes the print job to a temporary file under the session temp
 * directory, builds a REPORT document in the report folder with that file as its only attachment
 * and links to the source documents, saves it, sets destinations and registers it in the document
 * cache. The public createDocWithReportFile overload runs the same steps for a file and
 * destinations supplied by the caller.
 */
package com.priretec.courier.proc.report;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.stdproc.fill.CurrentDateTime;
import com.priretec.report.IReportCallback;
import com.priretec.report.engine.CrystalEngine;
import com.priretec.report.event.ReportEvent;
import com.priretec.report.event.ReportEventListener;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Клиентская процедура сохранения отчета: по событию экспорта отчет записывается во временный файл,
 * который прикрепляется к новому документу отчета со ссылками на исходные документы.
 */

public class ReportProcess implements ReportEventListener {

    /**
     * Only "export" and "close" are handled; the owner window is raised so the dialog is visible,
     * and any failure is shown to the user before the window is lowered.
     */
    public void reportEvent(ReportEvent event) {
        Window parent = UITools.getComponentOwner(event.getParentComponent());
        try {
            if (event.getEvent().equals("export")) {
                parent.toFront();
                exportReport(event);
                parent.toBack();
            } else if (event.getEvent().equals("close")) {
                parent.toFront();
            }
        } catch (Exception exc) {
            MsgBox.showErrorMessage(event.getParentComponent(), "Создание документа отчета", exc);
            parent.toBack();
        }
    }

    private void exportReport(ReportEvent event) throws Exception {
        String title = event.getReportTitle();
        // The three buttons are compared to the pane value by string equality; choosing the third,
        // or closing the dialog, leaves the intercept flag unchanged.
        String[] values = new String[]{"Записать", "Экспорт...", "Выход"};
        JPanel msg = new JPanel(new GridBagLayout());
        // Prefilled with the title; the edited text becomes the document's TEXT field and each
        // link's description.
        JTextArea text = new JTextArea(title, 4, 50);
        msg.add(new JLabel("Название"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 8, 0, 8), 0, 0));
        msg.add(new JLabel("Описание"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 8, 8, 8), 0, 0));
        msg.add(new JLabel(title), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 8, 0, 8), 0, 0));
        // Only the text area has non-zero weights, so it alone grows when the dialog is resized.
        msg.add(text, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 8, 0, 8), 0, 0));
        JOptionPane pane = new JOptionPane(msg, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, values, values[0]);
        Dialog dialog = pane.createDialog(event.getParentComponent(), "Сохранение отчета");
        // The dialog from createDialog is modal, so this blocks until the user chooses.
        dialog.show();
        if (values[0].equals(pane.getValue())) {
            // Формируем атачмент и документ отчета с линками
            event.setIntercept(true);
            createDocWithReportFile(event, text.getText());
        } else if (values[1].equals(pane.getValue())) {
            // Экспортируем отчет - пользователь сам вывалит его на экран
            event.setIntercept(false);
        }
    }

    /**
     * Формируем атачмент и документ отчета с линками
     */
    private void createDocWithReportFile(ReportEvent event, String description) throws Exception {
        String fileName = generateFileName(event.getReportTitle());
        // The print job is written to the generated file; createAttach later checks that the file
        // exists.
        CrystalEngine.PEExportToSeagateCrystalReportFile(event.getPrintJob(), fileName);
        createDocWithReportFile(event, fileName, description, null);
    }

    public void createDocWithReportFile(ReportEvent event, String fileName, String description,
                                        List destinations) throws Exception {

        String nameReport = event.getReportTitle();
        IReportCallback reportCallback = (IReportCallback) event.getSource();
        Collection sourceList = (Collection) reportCallback.getProperty("documents");
        // The document is saved only after the attachment and links are added, and its
        // destinations are set after the save.
        Doc documentReport = createDocument(nameReport, description);
        createAttach(documentReport, fileName, nameReport);
        createLinks(documentReport, sourceList, description);
        documentReport.save();
        createDestinations(documentReport, destinations);
        DocumentFactory.getInstance().registerDocumentInCache(documentReport);
    }

    /**
     * Uses the default folder's Report subfolder, falling back to the default folder itself when
     * there is none.
     */
    private Folder getReportFolder() throws SQLException {
        Folder defFolder = Session.getDefaultFolder();
        Folder reportFolder = defFolder.getSubFolder(FolderType.getFolderTypeBySystemName("Report"));
        if (reportFolder == null) reportFolder = defFolder;
        return reportFolder;
    }

    private void createDestinations(Doc doc, List destinations) throws Exception {
        if (destinations == null) {
            doc.setDefaultDestinations();
            return;
        }
        doc.setDestinations(destinations);
    }

    private void createAttach(Doc doc, String fileName, String nameReport) throws Exception {
        File file = new File(fileName);
        // A missing file aborts before anything is saved.
        if (!file.exists()) throw new Exception("Не удалось экспортировать отчет!");
        DocAttach docAttach = DocAttach.createDocAttach("BinaryFileОтчет");
        docAttach.setParamFromText("Comment", nameReport);
        docAttach.setParamFromText("FileName", file.getName());
        docAttach.setDataFile(file);
        docAttach.setRemoveSource(true); // удаляем временный файл
        // Existing attachments are cleared so the report file is the only one.
        doc.getContent().clearAttaches();
        doc.getContent().addAttach(docAttach);
    }

    private Doc createDocument(String nameReport, String description) throws Exception {
        Folder reportFolder = getReportFolder();
        Doc doc = new Doc(DocType.getType("REPORT"));
        DocContent dc = doc.getContent();
        CurrentDateTime dt = new CurrentDateTime();
        dt.fillDoc(dc, "DD");
        dc.getField("NAME").setValue(nameReport);
        dc.getField("TEXT").setValue(description);
        doc.setFolder(reportFolder);
        // Documents without an organisation take the owning organisation of the report folder.
        if (doc.getOrg() == null)
            doc.setOrg(reportFolder.getOrgOwned());
        return doc;
    }

    private void createLinks(Doc report, Collection sourceList, String description) {
        // A null source collection simply produces a report with no links.
        if (sourceList == null) return;
        try {
            Iterator it = sourceList.iterator();
            while (it.hasNext()) {
                Doc source = (Doc) it.next();
                Link link = new Link(report, source, "REPORT", description);
                report.getContent().getLinks().addLink(link);
            }
        } catch (EUnknownLinkType eUnknownLinkType) {
        }
    }

    private String generateFileName(String title) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        // The title is used verbatim; the same title exported twice within one minute gives the
        // same file name.
        File tempFile = new File(Session.getTempDir(), new StringBuffer().append(title).append(".").append(sdf.format(new Date())).append(".rpt").toString());
        return tempFile.getPath();
    }
}
