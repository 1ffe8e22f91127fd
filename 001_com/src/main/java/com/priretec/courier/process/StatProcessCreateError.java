/*
 * Rejects documents: the user types a reason, and each processed document is put into state 6 with
 * that reason as its message. execute(pi, iterator) walks the documents with a progress indicator
 * and stores it in pi, which execute(doc) later passes to the reason dialog. Before the document's
 * own state is set, its qualifying linked documents are also set to state 6 and moved to the
 * current organization's archive folder.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.Msg;

import java.awt.Dimension;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StatProcessCreateError extends DocListProcess {
	protected static final String ATTR_DOC_TYPE_DEFAULT = "STAT_ERRORDOC"; 
	
	/**
	 * Preferred size, in pixels, of the scrolled text area in the reason dialog.
	 */
	protected final int ATTR_WINDOW_WIDTH = 400;
	protected final int ATTR_WINDOW_HEIGTH = 300;
	private IProgressIndicator pi; 

	public StatProcessCreateError() {
		super();
	}

	public List execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		this.pi = pi; 
		pi.setSize(docIterator.size());
		int count = 0;
		// Stops early once the indicator is cancelled; a failing document is reported as a result
		// and processing moves on to the next one.
		while (docIterator.hasNext() && !pi.isCancelled()) {
			Doc doc = docIterator.next();
			try {
				execute(doc);
			} catch (Exception ex) {
				fireProcessResult(new DocProcessResult(doc, ex));
			}
			count++;
			pi.setProgress(count);
		}
		return getDocsProcessResult();
	}

	public boolean execute(Doc doc) throws Exception {
		Msg.logMessage(new StringBuilder().append("\n\n--==== Выполнение операции ")
			.append(toString()).append(" ====--")
			.append(new Date().toString()).toString());
		

		Msg.logMessage("\nВвод причины отказа ...");
		// The reason is asked for each document separately; a cancelled dialog or a blank reason
		// leaves that document unchanged.
		String mess = editOtkaz(pi);
		if (mess.length() == 0)
			return true;
		setStateToDocs(doc, mess);
		
		return true;
	}

	private void setStateToDocs(Doc doc, String mess) throws Exception {
		FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
		Folder archFolder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
		
		// Only linked documents whose type has a stat property, is not a main file, belongs in a
		// packet and can be received are changed; all other links are skipped.
		for (Link itLink : doc.getContent().getLinkList()) {
			if (itLink==null)
				continue;
			Doc linkDoc = itLink.getLinkDoc();
			
			// Проверим тип документа, чтобы знать вложенный ли документ - Внутренний тип если
			StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
			if (prop == null)
				continue;
			if (prop.isMainFile())
				continue;
			if (!prop.inPacket()) // Не заносить в пакет такие типы док-в
				continue;
			if (!linkDoc.getType().canBeReceived())
				continue;

			linkDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(6), mess);
			// Documents that are already in the archive folder are not moved again.
			if (! linkDoc.getFolder().equals(archFolder)) {
				// Занесение документов в архив
				ExchangeUtil.move2Archive(linkDoc, Session.getSession().getCurrentOrg());
			}
		}
		doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(6), mess);
	}
	
	protected String editOtkaz(IProgressIndicator pi) {
		JTextArea txt = new JTextArea();
		txt.setEditable(true);
		txt.setText("");

		JScrollPane sp = new JScrollPane(txt);
		sp.setPreferredSize(new Dimension(ATTR_WINDOW_WIDTH, ATTR_WINDOW_HEIGTH));
		int i = JOptionPane.showConfirmDialog(pi.getParentComponent(),
			sp,
			"Введите причину отказа",
			JOptionPane.OK_CANCEL_OPTION);
		String msg = txt.getText();
		// OK with empty text gives the same result as Cancel.
		return (i == JOptionPane.OK_OPTION ? msg : "");
	}
}
