/*
 * Moves documents into the current organisation's Archive folder after the user confirms each one,
 * then moves some of their linked documents as well. The list entry point looks up the folder,
 * builds the MoveDoc mover and stores the progress indicator before handing the iterator to the
 * inherited list processing. Each document then goes through execute(Doc), which uses those
 * fields. Enclosures are rejected with a registered error, and any failure while moving is
 * rethrown as ECheckFailed naming the target folder.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Перемещение документов в Архив с проверкой статуса.
 */
public class MoveToArch extends DocListProcess {
	private IProgressIndicator pi;
	private Folder folderOut;
	private MoveDoc mv;

	/**
	 * Leaves the folder, mover and indicator null, so execute(Doc) can only run after execute(pi,
	 * docIterator) has filled them.
	 */
	public MoveToArch() {
	}

	public MoveToArch(IProgressIndicator pi) throws Exception {
		// The target is the subfolder of the current organisation's root folder whose folder type
		// has the system name Archive.
		folderOut = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
		mv = new MoveDoc(folderOut, false);
		this.pi = pi;
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		// The folder and mover are looked up again on each run, so they follow the organisation
		// that is current when the run starts.
		folderOut = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
		mv = new MoveDoc(folderOut, false);
		this.pi = pi;
		return super.execute(pi, docIterator);
	}

	/**
	 * Обработка одного документа
	 */
	public boolean execute(Doc doc) throws Exception {
		// This is the only path that returns false; enclosures must be moved together with their
		// main document.
		if (doc.getType().getSystemName().equals("TEXTENCLOSURE")) {
			registerError(doc, new ECheckFailed("Операция возможна только для основного документа!"));
			return false;
		}

        // The link list is read once, before the main document moves, and both loops below walk
        // this same list.
        List<Link> linkContent = doc.getContent().getLinkList();
        // Choosing Cancel returns true, so the document counts as handled even though nothing was
        // moved.
        if (JOptionPane.showConfirmDialog(pi.getParentComponent(), new StringBuilder().append("Документ будет перемещен в папку ").append(folderOut.getName()).append(" без обработки !!!\n Выполнить перенос???").toString(), "Внимание", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            try {
                // The log text is built before the move because it names the document's current
                // folder as the source.
                String message = getLogMessage(doc);
                mv.execute(doc);
                Msg.logMessage(message);
                // For NEWCLIENT, every non-null linked document is moved, whatever its type or
                // organisation.
                if (doc.getType().getSystemName().equals("NEWCLIENT")) {
                    for (Link link : linkContent) {
                        if (link == null) {
                            continue;
                        }
                        Doc linkDoc = link.getLinkDoc();
                        if (linkDoc == null) {
                            Msg.logMessage(new StringBuilder().append("\nПо связи найден нустой документ. Не удалось перенести его в папку ").append(folderOut.getName()).toString());
                            continue;
                        }
                        message = getLogMessage(linkDoc);
                        mv.execute(linkDoc);
                        Msg.logMessage(message);
                    }

                }
                // Other types qualify only when their property entry exists and marks a main file,
                // and the type is not CARDRECORD; otherwise no linked document moves.
                if (!doc.getType().getSystemName().equals("NEWCLIENT") && PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()) != null && PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile() && !doc.getType().getSystemName().equals("CARDRECORD")) {
                    for (Link link : linkContent) {
                        if (link == null) {
                            continue;
                        }
                        Doc linkDoc = link.getLinkDoc();
                        if (linkDoc == null) {
                            Msg.logMessage(new StringBuilder().append("\nПо связи найден нустой документ. Не удалось перенести его в папку ").append(folderOut.getName()).toString());
                            continue;
                        }
                        // These type pairs are skipped: an ANSWERDOC's OPISSVED link, an
                        // ERRORDOC's ERRORDOC link and a MAILANSWER's TEXT link.
                        if ((doc.getType().getSystemName().equals("ANSWERDOC") && linkDoc.getType().getSystemName().equals("OPISSVED")) || (doc.getType().getSystemName().equals("ERRORDOC") && linkDoc.getType().getSystemName().equals("ERRORDOC")) || (doc.getType().getSystemName().equals("MAILANSWER") && linkDoc.getType().getSystemName().equals("TEXT"))) {
                            continue;
                        }
                        PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
                        if (prop == null) {
                            Msg.logMessage(new StringBuilder().append("\nНе удалось получить свойства документа. Невозможно осуществить перенос в папку ").append(folderOut.getName()).toString());
                            continue;
                        }
                        // A linked document moves if it is not a main file or belongs to another
                        // organisation; a main-file document of the current organisation stays
                        // where it is.
                        if (!prop.isMainFile() || !linkDoc.getOrg().getSystemName().equals(Session.getSession().getCurrentOrg().getSystemName())) {
                            message = getLogMessage(linkDoc);
                            mv.execute(linkDoc);
                            Msg.logMessage(message);
                            continue;
                        }
                    }

                    return true;
                }
                else {
                    return true;
                }
            } catch (Exception ex) {
                // Moves already completed in the loops are not undone; the cause's message is
                // appended after the folder name.
                throw new ECheckFailed(new StringBuilder().append("Ошибка при переносе документов в папку ").append(folderOut.getName()).append("!\n").append(ex.getMessage()).toString(), ex);
            }
        } else {
            return true;
        }
    }

    /**
     * Builds one log line from the document's type, organisation, registration date and present
     * folder name.
     */
    private String getLogMessage(Doc doc) {
        StringBuffer message = new StringBuffer().append("\nДокумент ").append(doc.getType().getSystemName()).append(" от ").append(doc.getOrg().getSystemName()).append(", дата регистрации ").append(doc.getRegisterDate()).append(" перемещен из папки ").append(doc.getFolder().getName()).append(" в Архив.");
        return message.toString();
    }
}
