/*
 * Builds the information tree for a PFR request document. The tree has a node for the request
 * itself, then nodes for every document sharing its PFR packet id. greatePanels drives the work:
 * it reads the packet id from the first attachment, collects the linked documents by their type
 * system name, and hangs them under the root in a fixed order. Progress moves through seven steps
 * on the inherited indicator `pi`, whose size is set to 7 before the first step.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.treeUtils.DocInfoParameters;
import com.priretec.courier.process.treeUtils.DocInfoTreeNode;
import com.priretec.courier.process.treeUtils.RootTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class ProcessZaprosInfo extends ProcessDocInfo {

	@Override
	public void greatePanels(Doc doc, RootTreeNode root) throws Exception {

		pi.setProcessedInfo("Отбор документов");
		pi.setSize(7);

		DocInfoTreeNode rootZapros = new DocInfoTreeNode("Запрос");
		DocInfoParameters parameters = new DocInfoParameters(rootZapros, doc, doc.getType().getName());
		parameters.addDocInfo(rootZapros);
		// A request in state 3000 is shown as not valid; every other state counts as valid.
		rootZapros.setValid(doc.getStateID() != 3000);
		root.add(rootZapros);
        pi.setProgress(1);
                
		addProtocols(doc, root);
		pi.setProcessedInfo("Построение формы");
	}

	//процедура добавления панелей с инфой о транспортных связях
	@Override
	public void addProtocols(Doc doc, RootTreeNode root) throws Exception {
		
		// Each map entry maps a found document to its type system name, so one type can appear in
		// many entries and the checks below use containsValue.
		Map<Doc, String> protocols = getProtokolsList(doc);
		
		addProtokolDoc(protocols, "PFR_ZAPROS", root, true);
		pi.setProgress(2);
		addProtokolDoc(protocols, "PFR_ZAPROS_ANSWER", root, true);
		pi.setProgress(3);
		
		// The "Ответ" branch is built only when at least one PFR_ZAPROS_OTVET document exists.
		// Without one, progress jumps from 3 straight to 7, and no PFR_ZAPROS_ANSWEROTVET node is
		// added even if such documents were found.
		if (protocols.containsValue("PFR_ZAPROS_OTVET")) {

			DocInfoTreeNode root_protocols = new DocInfoTreeNode("Ответ");

			if (protocols.containsValue("PFR_ZAPROS_OTVET")) {
	            for (Map.Entry<Doc, String> entryProtocol: protocols.entrySet())  {
	                if (entryProtocol.getValue().equals("PFR_ZAPROS_OTVET")){        
		                DocInfoParameters parameters = new DocInfoParameters(root_protocols, entryProtocol.getKey(), null);
		                parameters.addDocInfo(root_protocols);
	                }
	            }
			}
        
			// After the answer documents' own details, their protocol nodes and any
			// PFR_ZAPROS_SPRAVKA nodes go under the same "Ответ" node, not under the root.
			addProtokolDoc(protocols, "PFR_ZAPROS_OTVET", root_protocols, false);
			pi.setProgress(4);
			
			if (protocols.containsValue("PFR_ZAPROS_SPRAVKA")) {
				addProtokolDoc(protocols, "PFR_ZAPROS_SPRAVKA", root_protocols, false);
			}
			
			root.add(root_protocols);
			pi.setProgress(5);
			
			addProtokolDoc(protocols, "PFR_ZAPROS_ANSWEROTVET", root, true);
			pi.setProgress(6);
		}
		
		if (protocols.containsValue("ERRORDOC")) {
			addProtokolDoc(protocols, "ERRORDOC", root, true);
		}
		pi.setProgress(7);
	}

	// получение коллекции протоколов по пфрному идентификатору пакета
	@Override
	public Map<Doc, String> getProtokolsList(Doc doc) throws Exception {
		Map<Doc, String> protocols = new HashMap<Doc, String>();

		// получаем идентификатор пакета из первого вложения
		String packetId = null;
		// Any failure here returns an empty map, so the tree gets only placeholder nodes. This
		// covers a document with no attachments, where get(0) throws.
		try {
			DocAttach da = doc.getContent().getAttachList().get(0);	
			packetId = da.getData().getTextParam("PACKET_ID");
		} catch (Exception ex) {
			Log.error("Ошибка получения идентификатора пакета", ex);
			return protocols;
		}

		// находим все документы с таким идентификатором пакета
		DocIterator pfrDocIt = PensUtil.getDocsByPFRPacketId(packetId);
		while (pfrDocIt.hasNext()) {
			Doc findDoc = pfrDocIt.next();
			
			// A null from the iterator aborts the whole build with an exception instead of
			// skipping the entry.
			if (findDoc == null) {
				throw new Exception("Принят ответ, на не отправляемый документ. Документ не найдент !");
			}
			
			// Only the six request-exchange types are kept, so other documents in the same packet
			// never reach the tree.
			if (	!findDoc.getType().getSystemName().equals("PFR_ZAPROS_ANSWER") &&
					!findDoc.getType().getSystemName().equals("PFR_ZAPROS") &&
					!findDoc.getType().getSystemName().equals("PFR_ZAPROS_ANSWEROTVET") &&
					!findDoc.getType().getSystemName().equals("PFR_ZAPROS_OTVET") &&
					!findDoc.getType().getSystemName().equals("PFR_ZAPROS_SPRAVKA") &&
					!findDoc.getType().getSystemName().equals("ERRORDOC"))
				continue;
			
			protocols.put(findDoc, findDoc.getType().getSystemName());
		}

		return protocols;
	}

	//процедура добавления в UI информации о документе с транспроной связью
	@Override
	public void addProtokolDoc(Map<Doc, String> protocols, String linkSystemNаme, RootTreeNode root, boolean addDocInfo) throws Exception {
		
		// When documents of this type exist, each gets its own node. When none exist, a single
		// placeholder node with no document is added, and only if PfrDocType knows the type.
		if (protocols.containsValue(linkSystemNаme)) {
			Set<Doc> keySet = protocols.keySet();
			for (Doc doc : keySet) {
				if (!protocols.get(doc).equals(linkSystemNаme))
					continue;
				
				DocInfoParameters parameters = new DocInfoParameters(root, doc, PfrDocType.fromSystemName(linkSystemNаme).getName());
				parameters.addDoc(addDocInfo);

				
				// Request, answer and certificate documents show both kinds of signature. For
				// other types, a document whose organisation equals its owning organisation was
				// sent, so it shows addSign; otherwise it was received and shows addSignLegasy.
				if (	linkSystemNаme.equalsIgnoreCase("PFR_ZAPROS") || 
						linkSystemNаme.equalsIgnoreCase("PFR_ZAPROS_OTVET") || 
						linkSystemNаme.equalsIgnoreCase("PFR_ZAPROS_SPRAVKA")){
					
						parameters.addSign("", false);
						parameters.addSignLegasy("", false);
				}			
				else {					
					if (doc.getOrg().equals(doc.getOrgOwned())) {
						// отправленные подписи
						parameters.addSign("", false);
					} else {
						// полученные подписи
						parameters.addSignLegasy("", false);
					}
				}
			}
		}
		else {
			
			if (PfrDocType.fromSystemName(linkSystemNаme) == null)
				return;

			DocInfoParameters parameters = new DocInfoParameters(root, null, PfrDocType.fromSystemName(linkSystemNаme).getName());
			parameters.addDoc(addDocInfo);

			parameters.addSign("", false);
			

		}
	}
	
}
