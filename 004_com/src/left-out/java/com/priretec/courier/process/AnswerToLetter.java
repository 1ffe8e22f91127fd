/*
 * Handles a reply to an incoming letter. For a letter in the Ретроконверсия category, it opens the
 * retroconversion dialog and, when that dialog reports no error, moves the letter and its linked
 * documents to state 5 through setState. For any other letter, it asks the user for reply text and
 * creates a new TEXT document filled from the letter's subject and category. It then links the
 * letter to the reply, addresses the reply to the letter's organisation and saves it.
 * OpenDocWorker is a SwingWorker that builds an edit-frame controller for a document.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.IFrameManager;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.MoveDocUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import ru.priretec.courier.deploy.pens.dialog.IncomeRetroconverceDialog;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class AnswerToLetter extends DocProcess {
	
    /**
     * Creates the controller and restores its saved DocEditFrame layout in doInBackground, so this
     * runs off the event dispatch thread; the controller is then marked unmodified and returned as
     * the worker's result.
     */
    class OpenDocWorker extends SwingWorker<DocEditController, Void> {
    	
    	private final IFrameManager manager;
    	private final Doc doc;
    	private final IActionAccess actionAccess;
    	
    	public OpenDocWorker(IActionAccess actionAccess, IFrameManager manager, Doc doc) {
    		this.actionAccess = actionAccess;
    		this.manager = manager;
    		this.doc = doc;
    	}
    	
    	@Override
    	protected DocEditController doInBackground() throws Exception {
    		DocEditController controller = manager.createDocEditFrameController(actionAccess, doc);
    		controller.restoreState(actionAccess.getStateHolder(), "DocEditFrame");
    		controller.setModified(false);
    		return controller;
    	}
    }
    
	@Override
	public boolean execute(final Doc doc) throws Exception {

		// Если текущий документ - "Ретроконверсия"
		if (doc.getContent().getField("TEXTCATEGORY").getValue().equals("Ретроконверсия")) {
			
			// Linked documents are gathered before the dialog opens, so the state change covers
			// the links present at that moment.
			List<Doc> linkDocs = MoveDocUtils.getLinkDocList(doc);
			
			IncomeRetroconverceDialog dialog = new IncomeRetroconverceDialog(
					UITools.getComponentOwner(getRule()
							.getProgressIndicator().getParentComponent()), doc);
			
			// Если прочитали файл без ошибок
			if ("".equals(dialog.getResult())) {
				setState(doc, linkDocs);
			}

			// Returns true whether or not the dialog succeeded.
			return true;
		} else {
			// Получим родительский контейнер для отображения диалоговых окон
			Component parent = getRule().getActionAccess().getParentComponent();

			JTextArea txt = new JTextArea();
			txt.setEditable(true);
			txt.setText("");

			JScrollPane sp = new JScrollPane(txt);
			sp.setPreferredSize(new Dimension(400, 300));
			int nRes = JOptionPane.showConfirmDialog(parent, sp,
					"Введите текст ответного письма",
					JOptionPane.YES_NO_OPTION);

			// Anything but YES returns early, so closing the dialog creates no reply.
			if (nRes != JOptionPane.YES_OPTION)
				return true;

			String msg = txt.getText();

			DocType docType = PfrDocType.fromSystemName("TEXT");
			Doc newMainDoc = DocumentFactory.getInstance().createDocument(docType);
			// The New fill group fills the fresh document's default fields before the subject,
			// category and reply text are set.
			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(newMainDoc.getContent());
			
			// A letter with the subject Invoice gets a reply with the subject RE: Invoice.
			newMainDoc.getField("TEXTSUBJECT").setValue("RE: " + doc.getField("TEXTSUBJECT").getValue());
			newMainDoc.getField("TEXTCATEGORY").setValue(doc.getField("TEXTCATEGORY").getValue());
			newMainDoc.getField("PRICH").setValue(msg);

			// AnswerID is set only when the TEXT type has that field. Every non-null attachment
			// whose base type is not PFRNotSign overwrites it, so the last such attachment's
			// PACKET_ID wins.
			if (newMainDoc.getContent().getFields().have("AnswerID")) {
				// Сохраняем ID входящего письма
				for (Iterator<DocAttach> iter = doc.getContent().getAttachList().iterator(); iter.hasNext();) {
					DocAttach docAttach = iter.next();
					if (docAttach == null || docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign"))
						continue;
					newMainDoc.getField("AnswerID").setValue(docAttach.getData().getTextParam("PACKET_ID"));
				}
			}

			// The reply is saved before its text attachment is created and linked, and saved again
			// at the end once its recipients are set.
			DocumentFactory.getInstance().saveDocument(newMainDoc);			
			PensUtil.createTextDocAttach(newMainDoc.getContent());

			// Включаем в вложения переданный текущий документ
			List<Doc> copyDocs = new ArrayList<Doc>(1);
			CommonUtils.createLink(newMainDoc, doc);
			doc.getContent().resetContent();

			for (Doc copyDoc : copyDocs)
				createTextenClosure(newMainDoc, copyDoc);

			List<DocDestination> dests = new ArrayList<DocDestination>(1);
			// The letter's organisation is cast to ExternalOrg and becomes the reply's only
			// recipient.
			dests.add(new DocDestination((ExternalOrg) doc.getOrg()));
			Session.getCoreManager().getDocDestinationManager().setDestinations(newMainDoc, dests);
			
			DocumentFactory.getInstance().saveDocument(newMainDoc);			

		}
		return true;
	}

	/**
	 * Перевод документа и связанных с ним документов в состояние "Принято".
	 */
	private void setState(Doc doc, List<Doc> linkDocs) throws SQLException {
		// Перевод связанных документов в Принято
		DocState stateAccepted = Session.getCoreManager().getStateManager().getDocStateByID(5);
		for (Doc findDoc : linkDocs) {
			findDoc.setState(stateAccepted);
		}
		// Перевод самого письма в Принято
		doc.setState(stateAccepted);
	}    	
    
	/**
	 * Links linkDoc under doc, resets the linked document's content and saves doc's links; an
	 * exception ends the method without being passed on.
	 */
	public void createTextenClosure(Doc doc, Doc linkDoc) {
		try {
			CommonUtils.createLink(doc, linkDoc);
			linkDoc.getContent().resetContent();
			doc.getContent().getLinks().save();
		} catch (Exception e) {
		}
	}    
}
