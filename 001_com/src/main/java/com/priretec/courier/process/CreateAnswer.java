/*
 * Creates a receipt or message document in reply to a letter and moves the letter to a new state.
 * execute reads the file name, original file name and packet id from the letter's REPORT
 * attachment. It asks the user for a comment through Worker and blocks until the dialog closes; a
 * refusal aborts with ECheckFailed. createDoc then builds the new document in the current
 * organization's default folder with a temporary file as its attachment. It links, saves,
 * addresses and caches the document, and changes the letter's state last. The public getters
 * supply the type names, file name, state id and dialog texts, and a subclass can change them by
 * overriding.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.UITools;
import com.priretec.util.ExchangeUtil;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ru.priretec.core.GUID;

/**
 * Формирование документа квитанции или сообщения
 */
public class CreateAnswer extends DocListProcess {

    /**
     * Создание документа ответного письма об обработке
     *
     * @param doc  документ - письмо
     * @return true - если выполнение завершено успешное
     * @throws Exception ошибка
     */
    public boolean execute(Doc doc) throws Exception {
        // Defaults are empty names and a fresh lower-case GUID for the packet id; if the letter
        // has no REPORT attachment they stay as they are, and if it has several, the last one
        // wins.
        String fName = "";
        String originalFName = "";
        String docID = GUID.createNew().plainLocase();
        for (DocAttach docAttach : doc.getContent().getAttaches()) {
            // The attachment type is matched ignoring case.
            if (!docAttach.getAttachType().getSystemName().equalsIgnoreCase(ExchangeUtil.DOC_ATTACH_TYPE_REPORT)) continue;
            fName = docAttach.getData().getTextParam(AttachParams.FileName);
            originalFName = docAttach.getData().getTextParam("OriginalFileName");
            docID = docAttach.getData().getTextParam("PACKET_ID");
        }
        CreateAnswer.Worker worker = new CreateAnswer.Worker();
        worker.ini(fName, doc.getOrg().getName());
        // SwingWorker is a Runnable whose run() calls doInBackground on the thread that runs it,
        // so invokeLater makes the dialog run on the event dispatch thread.
        SwingUtilities.invokeLater(worker);

        // get() blocks the calling thread until the dialog has been answered; a null result means
        // the user did not confirm.
        String msg = worker.get();

        if (msg == null) throw new ECheckFailed("Действие отменено пользователем");

        createDoc(doc, fName, docID, originalFName, msg);
        return true;
    }

    /**
     * Shows a confirm dialog with a bold type label, the sender organization, the file name and an
     * editable text area prefilled with getDefaultMessage, and returns the edited text.
     */
    public class Worker extends SwingWorker<String, Void> {
        private String fName;
        private String orgName;
        
        public void ini(String fName, String orgName) {
            this.fName = fName;
            this.orgName = orgName;
        }

        protected String doInBackground() throws Exception {
            JTextArea txt = new JTextArea(); 
            txt.setEditable(true);
            txt.setText(getDefaultMessage());
            JPanel panel = new JPanel(new GridLayout(0, 1));
            JScrollPane sp = new JScrollPane(txt);
            JPanel infoPanel = new JPanel(new GridLayout(0, 1));
            JLabel labelTypeMessage = new JLabel(getTypeMessage());
            labelTypeMessage.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
            infoPanel.add(labelTypeMessage);
            infoPanel.add(new Label("от: " + orgName));
            infoPanel.add(new Label("Файл: " + fName));
            panel.add(infoPanel);
            panel.add(sp);
            int i = JOptionPane.showConfirmDialog(UITools.getActiveWindow(), panel, "Введите комментарий",  JOptionPane.YES_NO_OPTION);
            String msg = txt.getText();
            // Only YES returns the text; NO or closing the window (CLOSED_OPTION, -1) yields null,
            // and execute turns that into a cancellation.
            return i == JOptionPane.YES_OPTION ? msg : null;
        }
    }

    /**
     * Создание объекта и файла для ответного письма об обработке
     * @param doc оригинальное письмо
     * @param fName Имя файла
     * @param docID ИД документа
     * @param originalFName Имя загрузочного файла
     * @param msg квитанция или сообщение
     * @throws Exception
     */
    private void createDoc(Doc doc, String fName, String docID, String originalFName, String msg) throws Exception {
        // The attachment data comes from getLogFile, which the base class returns as a new empty
        // temporary file.
        File logFile = getLogFile(fName, msg, docID);
        DocumentFactory docFactory = DocumentFactory.getInstance();
        DocType docType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(getDocType());
        Doc createDoc = new Doc(docType);
        createDoc.setOrg(Session.getSession().getCurrentOrg());
        Folder folder = Session.getSession().getCurrentOrg().getDefaultFolder();
        createDoc.setFolder(folder);
        DocAttach docAttach = StatUtils.getDocAttach(getAttachType());
        docAttach.setDataFile(logFile);
        docAttach.setDelete(true);
        // The uploaded file's name is passed through StatUtils before it is stored, while FileName
        // gets the fixed name from getFileName rather than the letter's file name.
        String originalStatFileName = StatUtils.getOriginalFileName(originalFName);
        docAttach.getData().setTextParam("OriginalFileName", originalStatFileName);
        docAttach.getData().setTextParam(AttachParams.FileName, getFileName());
        docAttach.getData().setTextParam("PACKET_ID", docID);
        createDoc.getContent().addAttach(docAttach);
        ExchangeUtil.createLink(createDoc, doc);
        // The document is saved before the destination manager sets its recipients, and it is
        // registered in the cache only after that.
        createDoc.save();
        List<DocDestination> destList = new ArrayList<DocDestination>();
        destList.add(getDestination(doc));
        Session.getCoreManager().getDocDestinationManager().setDestinations(createDoc, destList);
        docFactory.registerDocumentInCache(createDoc);
        // Изменение статуса документа-отчета
        doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(getStat()), getResult());        
    }

    /**
     * Получаем получателя письма
     * @param doc - письмо
     * @return получатель
     * @throws SQLException ошибка
     */
    public DocDestination getDestination(Doc doc) throws SQLException {
        // The reply goes back to the letter's organization, which must be an ExternalOrg or the
        // cast throws ClassCastException.
        Org org = doc.getOrg();
        return new DocDestination((ExternalOrg)org);
    }

    public String getFileName() {
        return "уведомлениеОПриемеВОбработку.txt";
    }

    /**
     * Returns an empty file named with the prefix "protocol" and, because the suffix is null, the
     * ending ".tmp".
     */
    public File getLogFile(String fName, String msg, String documentsID) throws Exception {
        return File.createTempFile("protocol", null);
    }

    public String getAttachType() {
        return "Stat";
    }

    public String getResult() {
        return "...";
    }

    public int getStat() {
        return -1;
    }
 
    public String getDefaultMessage() {
        return "";
    }

    public String getTypeMessage() {
        return "...";
    }

    public String getDocType() {
        return "STAT_";
    }

}
