/*
 * Maps document ids to the IPFRDocument entries listed in a package description attached to a
 * linked document. The constructor catches and logs any failure, so the map may be empty or only
 * partly filled. getIPFRDocument then returns null for any id that is not in the map.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.Msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.pfr.packet.PackageDescription;

public class InOpisPacketInfo {
	final 	Map<String,IPFRDocument> inOpisPacketInfo;
	public InOpisPacketInfo(List<Link> linkDocs,String pfrZaprosAnswer){
		inOpisPacketInfo=new HashMap<String, IPFRDocument>(1);
		try {
			init(linkDocs,pfrZaprosAnswer);
		} catch (Exception e) {
			Msg.logStackTrace(e);
		}
	}
	/**
	 * Takes the first non-null link whose type name matches mailDocType, ignoring case. That
	 * linked document's attachments are searched for the exact attach type name. The first match
	 * is read by PackageDescription.read and its documents are stored by id, with a later
	 * duplicate id replacing an earlier one.
	 */
	private void init(List<Link> linkDocs,String mailDocType) throws Exception{
			//смотрим, пришла ли опись
			for(Link link: linkDocs) {
				if(link!=null 
						&& link.getLinkDocType().getSystemName().equalsIgnoreCase(mailDocType)){
					Doc linkDoc=link.getLinkDoc();
					// A matching link whose document is null is skipped, and the search moves on
					// to later links.
					if(linkDoc==null) continue;
					for(DocAttach docAttach:linkDoc.getContent().getAttachList()) {
						if(docAttach.getAttachType().getSystemName().equals("PFRNotSignОписание транспортного контейнера")){
							PFRPackageDescriptionReader packageDescriptionReader=PackageDescription.read(CommonUtils.getAttachDataFile(docAttach));
							for(IPFRDocument ipfrDocument:packageDescriptionReader.getPacket().getDocuments()) {
								inOpisPacketInfo.put(ipfrDocument.getId(), ipfrDocument);
							}
							return;
						}
					}
					// only the first linked document of the type is searched
					return;

				}
			}

	}
	public IPFRDocument getIPFRDocument(String docId) {
		return inOpisPacketInfo.get(docId);
	}
	

}
