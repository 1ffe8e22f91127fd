/*
 * Builds an outgoing document from an application Doc. The first constructor reads the first
 * attachment for the file id and packet id, generating UUIDs when either is missing. It then
 * derives the file name, the original name, the data file and the document type. The two-argument
 * constructor runs the first one, then collects the readable signatures that have a known type,
 * with their certificates, and replaces the "xml" content type.
 */
package com.priretec.courier.format.legacy.fomat190r;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.model.CommonUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class PFRDocumentOut extends PFRDocumentIn {

	/**
	 * Suffix added to the document id to form the generated file name.
	 */
	public static final String ATTR_EXTENTION_FILE = ".bin";

	private File attachFileName = null;
	private String packetID;

	public PFRDocumentOut() {
		setCreateDate(new Date());
	}

	public PFRDocumentOut(Doc doc) throws Exception {

		// Assumes the document has at least one attachment, at index 0; only that attachment is
		// read.
		DocAttach attachPFR = doc.getContent().getAttaches().getAttach(0);
		String id = attachPFR.getData().getTextParam(AttachParam.getParam("ID_FILE"));
		String packetID = attachPFR.getData().getTextParam(AttachParam.getParam("PACKET_ID"));
		// Both a null and an empty value count as missing and get a fresh id.
		if (id == null || id.length() == 0) {
			id = UUIDString.getID();
		}
		if (packetID == null || packetID.length() == 0) {
			packetID = UUIDString.getID();
		}

		setId(id);		
		setPacketID(packetID);	
		// An id of "abc" gives the file name "abc.bin".
		setFileName(getId() + ATTR_EXTENTION_FILE);

		setOriginalFileName((String) attachPFR.getData().getParam(AttachParams.FileName));
		setAttachFileName(CommonUtils.getAttachDataFile(attachPFR));

		// If no property maps to the Doc's system type name, the document type stays unset (null).
		PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		if (prop != null) {
			setType(prop.getPFRDocType());
		}
		setContentType("xml");
	}

	public PFRDocumentOut(Doc doc, String contentType) throws Exception {
		this(doc);

		DocSignContent signContent = doc.getContent().getSigns();
		List<SignKeyLevel> keyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(doc.getOrg());
		// Each signature goes through two checks in order, readable data and a resolvable sign
		// type, and is added only if it passes both.
		for (ISignInfo signInfo : signContent) {
			// skip signatures whose data cannot be read
			try {
				((Sign) signInfo).getData();
			} catch (Exception x) {
				continue;
			}

			if (PensUtil.getSignType(signInfo, keyLevelList) == null) {
				continue;
			}

			// The PFRSign constructor also gives each signature its own generated ".bin" file
			// name.
			PFRSign sign = new PFRSign(((Sign) signInfo).getData(), PensUtil.getSignType(signInfo, keyLevelList));
			sign.setCertificate(signInfo.getSignKey().getCertificate());

			getSigns().add(sign);
		}

		// Runs after this(doc), so the caller's content type replaces the "xml" set there.
		setContentType(contentType);
	}

	/**
	 * Private, so the packet id can only be set by the Doc constructor; the no-argument
	 * constructor leaves it null.
	 */
	private void setPacketID(String id) {
		this.packetID = id;
	}

	public File getAttachFileName() {
		return attachFileName;
	}

	public void setAttachFileName(File attach) {
		this.attachFileName = attach;
	}

	public String getPacketID() {
		return packetID;
	}

}
