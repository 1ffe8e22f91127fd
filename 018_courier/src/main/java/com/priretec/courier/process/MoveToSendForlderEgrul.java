/*
 * Variant of the draft move that sends documents to the ToSend subfolder under Outgone and checks
 * them more strictly before each move. The inherited batch loop calls checkDoc for each document
 * and moves it only when that returns true. Each failure is recorded in the shared
 * docsProcessResult list.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.proc.check.ECheckFailed;

import java.sql.SQLException;
import java.util.List;

public class MoveToSendForlderEgrul extends MoveToWorkEgrul {

	public Folder getFolderTo() throws SQLException {
		return Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(
				Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).getSubFolder(
						Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSend"));
	}

	/**
	 * Runs all three checks without stopping at the first failure, so one document can add up to
	 * three failure results, each ending with the document type name. CheckDocAllSigns runs on the
	 * document just before isAllSigned is read. Returns true only when no check failed.
	 */
	public boolean checkDoc(Doc doc) throws Exception {
		boolean isError = false;
		// Проверяем статус документа на возможность переноса.
		if (doc.isStateSealed()) {
			docsProcessResult.add(new ProcessResult(doc, 
					new ECheckFailed("Статус документа запрещает перенос !\n"+doc.getType().getName())));
			isError = true;
		}
		// Проверяем наличие подписей подо всеми вложениями.
		new CheckDocAllSigns().execute(doc);
		if (!doc.isAllSigned()) {
			docsProcessResult.add(new ProcessResult(doc, 
					new ECheckFailed("Недостаточно подписей под документом !\n"+doc.getType().getName())));
			isError = true;
		}

		List<DocDestination> listDocDestinations = Session.getCoreManager().getDocDestinationManager()
				.getDestinations(doc);
		if (listDocDestinations.isEmpty()) {
			docsProcessResult.add(new ProcessResult(doc, 
					new ECheckFailed("Не указаны получатели у документа!\n"+doc.getType().getName())));
			isError = true;
		}
		return !isError;		
	}


}
