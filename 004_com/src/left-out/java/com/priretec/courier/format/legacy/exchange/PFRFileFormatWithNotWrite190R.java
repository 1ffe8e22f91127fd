/*
 * Acts as a 190R file format that writes no document body and creates no answer documents, and
 * picks an output file name by reusing the file name of an earlier send batch of the linked main
 * document. createFileName finds that main document among the links, asks the send batch manager
 * for its batches, and matches each batch file name against the target directory name or a prefix
 * of the UUID-based name. getSendBatchWithCorrespondent maps a directory name to the batch whose
 * recipient org system name matches, reading the recipient by reflection through
 * getOrgBySendBatch.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import ru.priretec.core.Files;
import ru.priretec.pens.PensUtil;

/**
 * Печать документа отсутствует (writeDoc ничего не пишет)
 *
 */
public class PFRFileFormatWithNotWrite190R extends PFRFileFormatMain190R {
	/**
	 * Left empty, so nothing reaches the output stream for the document body.
	 */
	@Override
	public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty prop) throws Exception {
	}
	
	/**
	 * Looks only at fields declared on the batch's runtime class, not inherited ones, and takes
	 * the first one named "to" in any letter case; returns null if there is none, and a value that
	 * is not an Org throws ClassCastException.
	 */
	protected Org getOrgBySendBatch(SendBatch sendBatch) throws IllegalAccessException {
		Org org = null;
		for (Field field : sendBatch.getClass().getDeclaredFields())  {
			if (field.getName().equalsIgnoreCase("to")) {
				field.setAccessible(true);
				org = (Org)field.get(sendBatch);
				break;
			}
		}
		return org;
	}
	
	protected SendBatch getSendBatchWithCorrespondent(List<SendBatch> sendBatchs, File dir) throws IllegalAccessException {
		String delim = "-";
		StringBuffer toOrg = new StringBuffer();
		// Builds the org name from up to three dash-separated tokens, keeping the third only if it
		// is longer than two characters: "087-001-ABCD" gives "087-001-ABCD", "087-001-AB" gives
		// "087-001"; consecutive dashes count as one and further tokens are ignored.
		StringTokenizer stTo = new StringTokenizer(dir.getName(), delim);
		if (stTo.hasMoreTokens()) {
			toOrg.append(stTo.nextToken());
		}
		if (stTo.hasMoreTokens()) {
			toOrg.append(delim);
			toOrg.append(stTo.nextToken());
		}
		if (stTo.hasMoreTokens()) {
			// ЗарегистрированноеИмя организации
			String last = stTo.nextToken();
			if (last.length() > 2) {
				toOrg.append(delim);
				toOrg.append(last);
			}
		}
		
		// The first batch whose recipient system name equals the built name, ignoring case, is
		// returned; null when none matches.
		for (SendBatch sendBatch : sendBatchs) {
			Org org = getOrgBySendBatch(sendBatch);
			if (toOrg.toString().equalsIgnoreCase(org.getSystemName())) {
				return sendBatch;
			}
		}
		return null;
	}
	
	/**
	 * Среди связанных с doc документов ищется основной документ, который можно отослать.
	 * Если он уже входил в посылку, подходящую по имени, используется имя файла этой посылки,
	 * иначе - имя файла по UUID.
	 * 
	 */
	@Override
	public File createFileName( File dir, Doc doc, PFRDocumentProperty prop ) throws Exception {

		Doc mainDoc = null;
		File result = null;
		
		// Takes the first linked document whose type has a main-file property and can be sent;
		// null links and links without a document are skipped.
		for (Link link : PensUtil.getLinksDoc(doc)) {
			if (link == null) continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null) continue;
			PFRDocumentProperty newProp = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
			if (newProp != null && newProp.isMainFile() == true && linkDoc.getType().canBeSended()) {
				mainDoc = linkDoc;
				break;
			}
		}

		// если основной документ уже отослан, то используем имя файла его посылки
		List<SendBatch> sendBatchList = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(mainDoc);
		
		if(sendBatchList.isEmpty()==false){
			for(SendBatch sendBatch : sendBatchList){
				if (sendBatch != null) {
					// имя файла посылки вида <префикс>_<имя каталога>_<суффикс>.zip
					boolean findBatch = Pattern.matches("[^\\s]+_" + dir.getName() + "_[^\\s]+\\.zip", sendBatch.getFileName());
					if (findBatch == false) {
						String uuid = getUUIDFileName(dir, doc);
						// The prefix is the UUID name up to its last underscore, e.g. "PFR_1_abc"
						// gives "PFR_1"; with no underscore the last character is dropped instead.
						String prefix = uuid.substring(0, uuid.lastIndexOf('_') != -1 ? uuid.lastIndexOf('_') : uuid.length() - 1);
						if (sendBatch.getFileName().startsWith(prefix)) {
							findBatch = true;
						}
					}
					
					if (findBatch) {
						// When several batches match, the last one wins; the temp file made for an
						// earlier match is deleted first, so only one is left.
						if (result != null) {
							result.delete();
						}
						result = Files.createTempFile(sendBatch.getFileName());
					}
				}
			}
		}
		
		// Both the reused and the UUID-named temp file are marked to be deleted when the JVM
		// exits.
		if(result != null){
			result.deleteOnExit();
			return result;
		} else {
			result = Files.createTempFile(getUUIDFileName(dir, doc));
			result.deleteOnExit();
			return result;
		}
	}
	
	@Override
	public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
		return new ArrayList<Doc>(0);
	}
}
