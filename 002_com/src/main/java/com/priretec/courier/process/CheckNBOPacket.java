/*
 * Checks packet documents taken from a DocIterator. For each packet it finds the linked
 * declaration and receipt documents by their type system name, compares their file names, and
 * checks the signatures on every linked document. It then builds a JAXB PacketType report, writes
 * it to result.xml in the temp directory and attaches it to the packet, replacing any earlier
 * attach with that name. The instance counters, correctPacket, xmlReportFile and docStateMap are
 * shared between the single-document and batch execute methods, so the batch method resets them
 * before it loops. Document and packet states are collected during the run and applied only at its
 * end.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.jaxb.DocType;
import com.priretec.courier.process.jaxb.OrgType;
import com.priretec.courier.process.jaxb.OrgulType;
import com.priretec.courier.process.jaxb.PacketType;
import com.priretec.courier.process.jaxb.SignType;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.view.attach.ViewAttachOfServiceDocAISO;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import ru.priretec.core.Log;

public class CheckNBOPacket extends DocListProcess {

	final String NO_NAMESPACE_SCHEMA_LOCATION = "./result.xsd";
	final String XML_FILE_NAME = "result.xml";
	final String RESULT_ATTACH_TYPE = "MNSNotSign";
	/**
	 * Every packet's report is written to this one fixed temp path, so each run overwrites the
	 * file from the one before.
	 */
	final String TMP_XML_FILE_NAME = new File(System.getProperty("java.io.tmpdir"), XML_FILE_NAME).getPath();
	/**
	 * State ids passed to MNSDocState.fromId; fillPacket picks a document pair and a packet pair
	 * from the check outcome.
	 */
	final int DOC_VALID_STATE = 6001;
	final int DOC_INVALID_STATE = 6002;
	final int PACKET_VALID_STATE = 6011;
	final int PACKET_INVALID_STATE = 6012;

	/**
	 * Counted per batch run and reset at the start of the batch execute.
	 */
	int count = 0;
	int correctDocs = 0;
	int incorrectDocs = 0;
	/**
	 * Holds the report written most recently, which showXMLResultBox displays when the batch held
	 * a single packet.
	 */
	File xmlReportFile = null;
	/**
	 * Reset for each packet in execute(Doc), then set to false by a failed completeness check or
	 * by any invalid linked document in fillPacket.
	 */
	boolean correctPacket = true;
	// States are applied only after all documents have been processed
	Map<Doc, DocState> docStateMap = new HashMap<Doc, DocState>();

	/**
	 * Parses the declaration's first attach and compares its ИдФайл parameter, ignoring case, with
	 * that attach's file name stripped of its extension. For example, "abc.xml" strips to "ABC"
	 * and matches an id of "abc". Returns false when there are no attaches.
	 */
	private boolean checkDeclFileName(Doc declDoc) throws Exception {
		if (!declDoc.isContainsAttaches())
			return false;
		MNSXMLParser parser = new MNSXMLParser(declDoc.getContent().getAttachList().get(0).getData().exportToFile());
        parser.parse();
    	String idFile = parser.getParam("ИдФайл");
    	String declFileName = declDoc.getContent().getAttachList().get(0).getData().
    			getTextParam(AttachParams.FileName);
		return idFile.equalsIgnoreCase(getFileNameWithoutExpansion(declFileName));
	}

	/**
	 * Passes only when three names agree, ignoring case: the declaration file name, the receipt
	 * file name (both stripped), and the receipt's ИмяОбрабФайла tag. Returns false if either
	 * document has no attaches.
	 */
	private boolean checkNames(Doc declDoc, Doc kvDoc) throws Exception {
		if (!declDoc.isContainsAttaches() || !kvDoc.isContainsAttaches())
			return false;
		String declFileName = 
				getFileNameWithoutExpansion(declDoc.getContent().getAttachList().get(0).
						getData(). getTextParam(AttachParams.FileName));
		DocAttach kvAttach = kvDoc.getContent().getAttachList().get(0);
		String kvFileName = getFileNameWithoutExpansion(kvAttach.getData().getTextParam(AttachParams.FileName));
		MNSXMLParser parser = new MNSXMLParser(kvAttach.getData().exportToFile());
        parser.parse();
        String kvNameInTag =parser.getParam("ИмяОбрабФайла");
        if (declFileName.equalsIgnoreCase(kvFileName) && declFileName.equalsIgnoreCase(kvNameInTag)) {
        	return true;
        }
        else {
        	return false;
        }
	}

	/**
	 * Gives the new attach two freshly generated ids. It removes any existing attach with the same
	 * file name first, so rechecking a packet replaces its report instead of adding another, and
	 * then saves the content.
	 */
	private void createXMLReportAttach(Doc doc, File xmlReportFile) throws Exception {
		DocAttach xmlReportAttach = DocAttach.createDocAttach( RESULT_ATTACH_TYPE );
		xmlReportAttach.setDataFile(xmlReportFile);
		xmlReportAttach.getData().setTextParam(AttachParams.FileName, xmlReportFile.getName());
		xmlReportAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID());
		xmlReportAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		DocAttach da = findAttachByAttachFileName(doc, xmlReportFile.getName());
		if (da != null) {
			doc.getContent().getAttaches().removeAttach(da);
		}
		doc.getContent().addAttach(xmlReportAttach);
		doc.getContent().save(false, false, false);
	}

	/**
	 * Marshals the packet formatted, in Windows-1251, with a no-namespace schema location, to the
	 * fixed temp path.
	 */
	private File createXMLReportFile(PacketType packet) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(PacketType.class);
		Marshaller m = context.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);		
		m.setProperty(Marshaller.JAXB_ENCODING, "Windows-1251");
		m.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, NO_NAMESPACE_SCHEMA_LOCATION);
		File exportFile = new File(TMP_XML_FILE_NAME);
		m.marshal(packet, exportFile);
		return exportFile;
	}

	/**
	 * When several links share a type system name, the last one found wins, and a missing
	 * declaration or receipt stays null. The returned flag is the packet's overall validity, which
	 * the batch method counts.
	 */
	public boolean execute(Doc doc) throws Exception {
		Doc declDoc = null;
		Doc kvDoc = null;
		correctPacket = true;
		List<Link> linkContent = doc.getContent().getLinkList();
		for (Link link : linkContent) {
			if (link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null)
				continue;
			if (linkDoc.getType().getSystemName().equals("MNS_DECLARATION")) {
				declDoc = linkDoc;
				continue;
			}
			if (linkDoc.getType().getSystemName().equals("MNS_NOTICE_CORRECT")) {
				kvDoc = linkDoc;
				continue;
			}
		}
		// An empty string means both documents are present and all name checks passed; any text
		// marks the packet incorrect.
		String completenessInfo = getCompletenessInfo(declDoc, kvDoc);
		if (correctPacket && completenessInfo.length() > 0) {
			correctPacket = false;
		}
		PacketType packet = fillPacket(doc, completenessInfo, getOrgInfo(declDoc));
		xmlReportFile = createXMLReportFile(packet);
		createXMLReportAttach(doc, xmlReportFile);
		return correctPacket;
	}

	/**
	 * Returns null when there is no declaration or it has no attaches, and also for a TXT file
	 * with no payers. A file that is neither .xml nor .txt yields an empty map. fillPacket puts
	 * placeholder texts in place of the missing values.
	 */
	private Map<String, String> getOrgInfo(Doc declDoc) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		if (declDoc == null || declDoc.getContent().getAttaches().size() <= 0) {
			return null;
		}
		String declFileName = declDoc.getContent().getAttaches().getAttach(0).getData()
				.getTextParam(AttachParams.FileName);
		if (declFileName.toLowerCase().endsWith(".xml")) {
			MNSXMLParser parser = new MNSXMLParser(declDoc.getContent().getAttachList().get(0).getData().exportToFile());
			parser.parse();
			result.put("INN", parser.getParam("ИННЮЛ"));
			result.put("KPP", parser.getParam("КПП"));
			result.put("orgName", parser.getParam("НаимОрг"));
 		}
		else if (declFileName.toLowerCase().endsWith(".txt")) {
			// For TXT declarations, the organisation data comes from the first payer only.
			MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser( declDoc.getContent().getAttachList().get(0).getData().exportToFile() );
			mns_txt_parser.parse();
			if (mns_txt_parser.getMNSDocument().getPayers().size() <= 0) {
				Log.info("Неверные данные в пакете. Отсутствуют корреспонденты");
				return null;
			}
			result.put("INN", mns_txt_parser.getMNSDocument().getPayers().get(0).getINN());
			result.put("KPP", mns_txt_parser.getMNSDocument().getPayers().get(0).getKPP());
			result.put("orgName", mns_txt_parser.getMNSDocument().getPayers().get(0).getPayerName());
		}
		return result;
	}

	/**
	 * Stops early if the user cancels. An exception on one packet is reported through
	 * fireProcessResult, counts toward count but neither tally, and the loop moves on.
	 */
	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		docStateMap = new HashMap<Doc, DocState>();
		count = 0;
		correctDocs = 0;
		incorrectDocs = 0;
		while (docIterator.hasNext() && !pi.isCancelled()) {
			Doc doc = docIterator.next();
			try {
				if (execute(doc)) {
					correctDocs++;
				}
				else {
					incorrectDocs++;
				}
			}
			catch (Exception ex) {
				this.fireProcessResult(new ProcessResult(doc, ex));
			}
			pi.setProgress(++count);
		}
		// With exactly one packet its XML report is shown; with more, only the tallies are shown.
		if (count == 1) {
			showXMLResultBox();
		}
		else if (count > 1) {
			showResultsBox(correctDocs, incorrectDocs);
		}
		// States are set only here, after the dialogs, so no state change happens while documents
		// are still being checked.
		for (Doc doc : docStateMap.keySet()) {
			doc.setState(docStateMap.get(doc));
		}
		return getProcessResult();
	}

	/**
	 * For each linked document it runs checkDocSign, then records every legacy signature in a
	 * DocType entry. A document is valid only if all its signatures are valid, and a document with
	 * no signatures stays valid. Its error text joins the check results of its invalid signatures.
	 */
	private PacketType fillPacket(Doc packetDoc, String completenessInfo, Map<String, String> orgInfo) throws Exception {
		if (orgInfo == null) {
			orgInfo = new HashMap<String, String>();
		}
		PacketType packet = new PacketType();
		@SuppressWarnings("rawtypes")
		List linkList = packetDoc.getContent().getLinkList();
		boolean docValid;
		boolean packetValid = true;
		for (Object l : linkList) {
			docValid =true;
			Link link = (Link) l;
			if (link == null || link.getLinkDoc() == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			CommonCryptoUtil.checkDocSign(linkDoc);
			DocType reportDoc = new DocType();
			DocContent docContent = linkDoc.getContent();
			if (docContent.getAttachList().size() > 0) {
				reportDoc.setFileName(docContent.getAttachList().get(0).getData()
						.getTextParam(AttachParams.FileName));
			}
			else {
				reportDoc.setFileName("");
			}
			StringBuilder errorsSB = new StringBuilder();
			for (@SuppressWarnings("rawtypes")
			Iterator iterator = docContent.getSigns().getLegacySigns().getSignInfoList().iterator(); iterator.hasNext(); ) {
				SignInfo si = (SignInfo) iterator.next();
				SignType reportSign = new SignType();
				// Once one signature is invalid, docValid stays false for the rest of the loop.
				if (docValid)
					docValid = si.isValid();
				reportSign.setIsValid(si.isValid());
				if (si.getSignKey() == null) {
					reportSign.setDescription("Ключ не корректен");
					reportSign.setCertID("Серт не корректен");
					reportSign.setRole("SignLevel не корректен");					
				}
				else {
					if (si.getSignKey().getName() == null) {
						Log.warn("Ключ не корректен");
						reportSign.setDescription("Ключ не корректен");
					}
					else {
						reportSign.setDescription(si.getSignKey().getName());
					}
					// The certificate is looked up through a new KeyManager and cast to
					// MSCertificate, so the key's certificate is expected to be of that type.
					if (((MSCertificate)new KeyManager().getCertificate(si.getSignKey())).getID() == null) {
						Log.warn("Серт не корректен");
						reportSign.setCertID("Серт не корректен");
					}
					else {
						reportSign.setCertID(((MSCertificate)new KeyManager().getCertificate(si.getSignKey())).getID());
					}
					String role = Session.getCoreManager().getSignManager().getSignKeyLevelListByKey(si.getSignKey()).toString();
					if (role == null) {
						Log.warn("SignLevel не корректен");
						reportSign.setRole("SignLevel не корректен");
					}
					else {
						// level name: text after the leading bracket up to the first colon
						reportSign.setRole(role.substring(1, role.indexOf(':')));
					}
				}
				reportDoc.getSign().add(reportSign);
				if (!si.isValid()) {
					errorsSB.append(si.getCheckResult());
				}
			}
			// packetValid becomes false as soon as any linked document is invalid.
			if (packetValid)
				packetValid = docValid;
			reportDoc.setIsValid(docValid);
			if (docValid) {
				docStateMap.put(linkDoc, MNSDocState.fromId(DOC_VALID_STATE));
			}
			else {
				docStateMap.put(linkDoc, MNSDocState.fromId(DOC_INVALID_STATE));
			}
			reportDoc.setErrorinfo(errorsSB.toString());
			packet.getDoc().add(reportDoc);
		}
		OrgulType orgul = new OrgulType();
		if (orgInfo.get("INN") == null) {
			Log.warn("Нет ИНН");
			orgul.setINN("Нет ИНН");
		}
		else {
			orgul.setINN(orgInfo.get("INN"));
		}
		if (orgInfo.get("KPP") == null) {
			Log.warn("Нет КПП");
			orgul.setKPP("Нет КПП");
		}
		else {
			orgul.setKPP(orgInfo.get("KPP"));
		}
		if (orgInfo.get("orgName") == null) {
			Log.warn("Нет orgName");
			orgul.setOrgName("Нет orgName");
		}
		else {
			orgul.setOrgName(orgInfo.get("orgName"));
		}
		OrgType org = new OrgType();
		org.getOrgul().add(orgul);
		packet.getOrg().add(org);
		// The check date is today's date as day.month.year.
		packet.setCheckDate((new SimpleDateFormat("dd.MM.yyyy")).format(new Date()));
		// Combines the completeness result from execute with the signature result, so either
		// failure makes the packet invalid.
		if (correctPacket)
			correctPacket = packetValid;
		packet.setIsValid(correctPacket);
		// The name comes from the last .zip attach. When there are attaches but none ends in .zip,
		// the name is left unset.
		if (packetDoc.getContent().getAttachList().size() > 0) {
			for (Object  a : packetDoc.getContent().getAttaches()) {
				DocAttach da =(DocAttach) a;
				if (da.getData().getTextParam(AttachParams.FileName).toLowerCase().endsWith(".zip")) {
					packet.setName(da.getData().getTextParam(AttachParams.FileName));
				}
			}
		}
		else {
			packet.setName("");
		}
		packet.setErrorinfo(completenessInfo);
		if (correctPacket) {
			docStateMap.put(packetDoc, MNSDocState.fromId(PACKET_VALID_STATE));
		}
		else {
			docStateMap.put(packetDoc, MNSDocState.fromId(PACKET_INVALID_STATE));
		}
		return packet;
	}

	/**
	 * Returns the first attach whose file name matches, ignoring case, or null when none does.
	 */
	private DocAttach findAttachByAttachFileName(Doc doc, String attachFileName) {
		for (Iterator<?> iterator = doc.getContent().getAttaches().iterator(); iterator.hasNext();) {
			DocAttach da = (DocAttach) iterator.next();
			if (da.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase(attachFileName)) {
				return da;
			}
		}
		return null;
	}

	/**
	 * When either document is missing, only the one absence message is returned and the name
	 * checks are skipped. Otherwise up to two messages are appended.
	 */
	private String getCompletenessInfo(Doc declDoc, Doc kvDoc) throws Exception {
		StringBuilder sb = new StringBuilder();
		boolean hasdeclAndKv = (declDoc != null) && (kvDoc != null);
		if (!hasdeclAndKv) {
			sb.append("Не все документы присутствуют.\n");
			return sb.toString();
		}
		if (!checkDeclFileName(declDoc)) {
			sb.append("ИдФайла, внутри файла НБО, не соответствует имени файла НБО.\n");
		}
		if (!checkNames(declDoc, kvDoc)) {
			sb.append("Имя файла НБО не соответствует имени квитанции о приеме или тэгу «ИмяОбрабФайла» внутри квитанции о приеме.");
		}
		return sb.toString();
	}

	/**
	 * Upper-cases the name and strips .KV.XML, .IV.XML or .XML, trying them in that order.
	 * "report.kv.xml" becomes "REPORT"; testing .XML first would leave "REPORT.KV", which would
	 * not match the declaration's name. "a.txt" stays "A.TXT".
	 */
	private String getFileNameWithoutExpansion(String fileName) {
		String upFileName = fileName.toUpperCase(); 
		if (upFileName.endsWith(".KV.XML"))
			return upFileName.substring(0, upFileName.lastIndexOf(".KV.XML"));
		if (upFileName.endsWith(".IV.XML"))
			return upFileName.substring(0, upFileName.lastIndexOf(".IV.XML"));
		return upFileName.endsWith(".XML") ? upFileName.substring(0, upFileName.lastIndexOf(".XML")) : upFileName;
	}

	/**
	 * Shows only the correct and incorrect tallies; packets that threw are in neither.
	 */
	private void showResultsBox(int correctDocs, int incorrectDocs) {
		String message = correctDocs + " корректных документа(ов).\n"
						+ incorrectDocs + " ошибочных  документа(ов).\n"
						+ "Результаты проверки смотри во вложении «Результат проверки»\n"
						+ " документа «Пакет документов НБО»";
		JOptionPane.showMessageDialog(null,	message,
				"Результат проверки", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * If the viewer fails, a dialog names the file, or a warning is logged when no report file
	 * exists.
	 */
	private void showXMLResultBox() {
		try {
			ViewAttachOfServiceDocAISO view = new ViewAttachOfServiceDocAISO();
			view.setParameter(xmlReportFile.getAbsolutePath());
			view.execute();
		}
		catch (Exception e) {
			if (xmlReportFile != null && xmlReportFile.getName() != null) {
				JOptionPane.showMessageDialog(null,	"Не удается отобразить " + xmlReportFile.getName());
			}
			else {
				Log.warn("xmlReportFile=null");
			}
		}
	}
}
