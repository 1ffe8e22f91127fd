/*
 * Card-record variant of the 190R format. It adds nothing to outgoing packets. On receipt it
 * creates an ANSWERDOC: it generates an XML acknowledgement carrying the incoming file's ID_FILE
 * and registration date, attaches it with the ANSWERDOC attach type, and links it to the received
 * document. It then saves it, addresses it to the sender's external organization, and registers it
 * in the document cache.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordAnswerSAXDriver;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatCerdRecord190R extends PFRFileFormatMain190R implements IPFRFileFormat190R {

	public PFRFileFormatCerdRecord190R() {
	}


	@Override
	protected void addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
	}

	@Override
	protected String getDefaultAttachName() {
		return "регистрационнаяИнформация.xml";
	}

	public void createAnswerDoc(Doc mainDoc, List linkDocuments, PFRPacketIn inPacket, PFRDocumentProperty docProp) throws Exception {
		DocType type = DocType.getType( "ANSWERDOC" );
		Doc answerDoc = DocumentFactory.getInstance().createDocument(type);

		// Applies the type's "New" fill group, when defined, before any content is added.
		if (FillGroup.isFillGroupExist( type, "New" ) ) {
			FillGroup fillGroup = FillGroup.getFillGroup( type, "New" );
			fillGroup.processDoc( answerDoc.getContent() );
		}
		// Falls back to the current time when the received document has no registration date.
		Date regDate = mainDoc.getRegisterDate() == null ? new Date() : mainDoc.getRegisterDate();

		// ID_FILE is read from the first attachment only. An empty attachment list makes get(0)
		// throw.
		String idFile = ((DocAttach) mainDoc.getContent().getAttachList().get(0)).getTextFromParam("ID_FILE");
		PFRCardRecordAnswerSAXDriver reader =  new PFRCardRecordAnswerSAXDriver( idFile, regDate );
		// Written to answerDoc.xml in a TMP directory relative to the working directory, in
		// Windows-1251 encoding.
		File answerFile = new File("TMP", "answerDoc.xml");
		SAXTools.save( reader, answerFile, "Windows-1251" );
		PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType( "ANSWERDOC" );
		// With no ANSWERDOC property row this throws after the XML file is already written.
		if ( prop == null ) throw new EPFRDocumentPropertyUnknown( answerDoc.getType().getSystemName() );
		DocAttach sendDocumentAttach = DocAttach.createDocAttach( prop.getAttachType() );
		sendDocumentAttach.setDataFile(answerFile);
		sendDocumentAttach.setRemoveSource( true );
		PensUtil.setPFRAttachParams(sendDocumentAttach, answerFile.getName(), null, null,   inPacket.getPacketID());
		answerDoc.getContent().getAttaches().addAttach(sendDocumentAttach);
		PensUtil.createLink(mainDoc, answerDoc);
		// Destinations are set after the save and before the document is registered in the cache.
		answerDoc.save();
		// The destination is the external organization with the same system name as the received
		// document's org, and it is the only destination.
		ExternalOrg org = ExternalOrg.getExternalOrgBySystemName( mainDoc.getOrg().getSystemName() );
		List dest = new ArrayList(1);
		dest.add( new DocDestination( org  )  );
		answerDoc.setDestinations( dest );
		DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
	}
}
