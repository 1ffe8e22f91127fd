/*
 * Moves a list of documents to the archive folder by handing them to MoveDocPFR with the folder
 * from MoveDocUtils.GetArchFolder(). It then writes an info log line with a timestamp, the
 * document count and the source folder name. When the process is not invoked from another class
 * and the first document sits in a folder of type Sended, the user must confirm first. Declining
 * returns the current process result without moving anything.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class CommonArchDocsProcess extends DocListProcess {
    /**
     * Set only by the one-argument constructor. When true, the confirmation dialog is skipped.
     */
    private boolean calledFromOuterClass = false;
    private String folderName;

    public CommonArchDocsProcess() {
    }

    /**
     * @param calledFromOuterClass true, если метод перемещения в архив вызывается из другого класса
     */
    public CommonArchDocsProcess(boolean calledFromOuterClass) {
        this.calledFromOuterClass = calledFromOuterClass;
    }

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        if (!calledFromOuterClass) {
            // Only the first document's folder decides whether to ask. An empty list throws
            // IndexOutOfBoundsException here.
            if (docList.get(0).getFolder()
                    .getType().getSystemName().equalsIgnoreCase("Sended")) {
                if (JOptionPane.showConfirmDialog(pi.getParentComponent(), "Выполнить перемещение документов в архив?",
                        "Внимание", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return getProcessResult();
                }
            }
        }
        MoveDocPFR mover = new MoveDocPFR(MoveDocUtils.GetArchFolder(), false);
        // The folder name also comes from the first document only and is used just for the log
        // line.
        folderName = docList.get(0).getFolder().getName();
        List<ProcessResult> result = mover.execute(pi, docList);
        Log.info(getLogMessage(docList.size(), folderName));
        return result;
    }

    /**
     * Always returns true without touching the document. The list overload does the actual moving.
     */
    public boolean execute(Doc doc) throws Exception {
        return true;
    }

    /**
     * The result is the yyyy.MM.dd HH:mm:ss timestamp, a space, the count label and docQty, a
     * space, then the fixed phrase with folderName inserted before the archive suffix.
     */
    private String getLogMessage(int docQty, String folderName) {
        String msg1 = "Выполнено ручное перемещение документов из папки ";
        String msg2 = " в Архив.";
        StringBuilder result = new StringBuilder(getFormatedDateAndTime());
        result.append(" ").append("Количество документов: ").append(docQty).append(" ");
        result.append("Выполнено ручное перемещение документов из папки ").append(folderName).append(" в Архив.");
        return result.toString();
    }

    private String getFormatedDateAndTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

}
