/*
 * Links an incoming statement to the outgoing request it answers and moves that request to a
 * result state. The FileName field names a sent file, and the first send batch for that file and
 * owning organisation yields the first document id, which is loaded as the source. A link is saved
 * on both documents. ISPOSITIVE then chooses the answered or rejected state for the source.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.manager.provider.SendBatchProvider;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.util.EgrulUtils;

import java.util.List;

public class ProcessEGRULResponse extends AbstractProcessProc {
	String fieldNameIsPositive = "ISPOSITIVE";
	String fieldNameFileName = "FileName";

	public ProcessEGRULResponse() {
		super("Обработка выписок");
	}

	public void processDoc(Doc doc) throws Exception {

		// Any existing link makes the method return at once, so a second run on an already linked
		// document adds no second link and changes no state.
		if (doc.getContent().getLinkList() != null
				&& doc.getContent().getLinkList().isEmpty() == false) {

			return;
		}

		String packetName = doc.getContent().getField(fieldNameFileName)
				.getValue();

		if (packetName == null || packetName.length() == 0)
			return;

		// A file with no send batch is skipped. Only the first batch
		// and its first document id are used.
		List<SendBatch> sendBatchList = new SendBatchProvider()
				.getSendBatchListByFile(Session.getCommonManager().getDBMS(),
						doc.getOrgOwned(), doc.getOrg(), packetName);
		if (sendBatchList.isEmpty())
			return;

		List<Integer> docsID = Session.getCoreManager().getSendBatchManager()
				.getDocsID(sendBatchList.get(0));
		if (null == docsID || docsID.isEmpty())
			return;

		DocSelectCriteria criteria1 = new DefaultSelectCriteria();
		criteria1.addSelectCondition(new DocIdSelectCondition(docsID.get(0)
				.intValue()));

		DocIterator docIterator;
		// A failed query or fetch is passed on to the caller, leaving the document unlinked.
		try {
			docIterator = criteria1.getDocIterator();
		} catch (Exception ex) {

			throw ex;
		}
		if (null == docIterator)
			return;
		if (docIterator.hasNext()) {
			Doc sourceDoc;
			try {
				sourceDoc = docIterator.next();
			} catch (Exception ex) {

				throw ex;
			}

			// A source of the same type as the incoming document is not treated as the request, so
			// no link or state change happens.
			if (sourceDoc == null
					|| sourceDoc.getType().getSystemName()
							.equals(doc.getType().getSystemName())) {
				return;
			}

			Link link = new Link(sourceDoc, doc, doc.getType()
					.getSystemName(), doc.getType().getName());

			// записываем исходящей ссылку на входящий документ
			LinkContent linkContent = doc.getContent().getLinks();
			linkContent.addLink(link);
			linkContent.save();
			
			// записываем входящей ссылку на исходящий документ
			sourceDoc.getContent().resetContent(); // сброс, чтобы произошла подгрузка данных
											// документа
			
			LinkContent sourceDocLinkContent = sourceDoc.getContent()
					.getLinks();
			// The same link object, with the same source and target, is saved from both sides, so
			// each document lists it.
			sourceDocLinkContent.addLink(link);
			sourceDocLinkContent.save();
			
			// Only the text true, in any letter case, marks the answer as received; every other
			// value sets the rejected state.
			if (doc.getContent().getField(fieldNameIsPositive)
					.getValue().equalsIgnoreCase("true")){
				
				sourceDoc.setState(Session.getCoreManager()
						.getStateManager()
						.getDocStateByID(EgrulUtils.STATE_IS_ANSWER_RECEIVED), "");
				
			} else {
			
				sourceDoc.setState(Session.getCoreManager().getStateManager()
						.getDocStateByID(EgrulUtils.STATE_IS_REJECTED), "");
		
			}

		}
	}

}
