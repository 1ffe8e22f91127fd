/*
 * Builds outgoing exchange packets in the 190R format and creates the confirmation document for a
 * received packet. writeDoc runs the send path: initCrypto loads the cipher and recipient keys
 * into instance fields, then the main document and each sendable linked document are zipped and/or
 * encrypted into PFRDocumentOut entries, and the linked documents are recorded in a saved
 * SendBatch. createZip then writes every entry, its signatures, packageDescription.xml and that
 * file's signature into one zip stream. cryptFile reads fc and publicKeys, and the batch methods
 * read correspondent and mainFileName, so those fields must be set before the steps that use them.
 * Reflection-based helpers find a Swing progress indicator and save or restore its state.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerDocSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRDescriptionSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionSAXDriver;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.SAXTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.swing.JProgressBar;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatMain190R implements IPFRFileFormat190R {
	/**
	 * Recipient public encryption keys recovered in initCrypto; every fc.transform call encrypts
	 * for all of them.
	 */
	private PublicKey[] publicKeys;
	/**
	 * Cipher set to encrypt mode with our private key in initCrypto; it is null until then, so
	 * cryptFile needs initCrypto to have run first.
	 */
	private FileCipher fc;
	
	/**
	 * Provider-type value passed as the last PFRSender argument in createZip.
	 */
	private static final String ATTR_PROVIDER_TYPE = "Провайдер";
	
	/**
	 * System name of the document type created by createAnswerDoc; also the key used to look up
	 * that type's PFRDocumentProperty.
	 */
	public static final String ATTR_ANSWER_DOC_TYPE = "ANSWERDOC";
	/**
	 * Name of the file under the relative TMP directory that holds the generated answer XML before
	 * it becomes the answer document's attachment.
	 */
	public static final String ATTR_ANSWER_FILE_NAME = "answerDoc.xml";
	

	/**
	 * org-получатель пакета
	 * */
	protected Org correspondent;
	
	/**
	 * Zip name that createFileName stored on the property; writeDoc copies it here, and
	 * createSendBatch uses it as the batch name.
	 */
	protected String mainFileName;
	
	public PFRFileFormatMain190R() {
		super();
	}


	/**
	 * The Sign.DefaultSignLevel config property overrides the built-in level. The result picks the
	 * key in the sign-key dialogs and labels the description signature.
	 */
	public String getSignLevel() {
		ConfigProp cf = ConfigProp.getDefaultConfig();
		return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
	}

	/**
	 * Fallback sign level used when the config has no Sign.DefaultSignLevel entry.
	 */
	protected static String getDefaultSignLevel() {
		return "руководитель";
	}
	
	/**
	 * Tags only the first attachment with the PFR document id and the packet's doc id, then saves
	 * it. The doc must have at least one attachment, and pfrPacket.setDocId must already have run.
	 * The save position is the count of stored attachments plus one: with 2 stored, it is 3.
	 */
	public void setAttachParam(Doc doc, String id, PFRPacketOut pfrPacket) throws Exception {
		
		DocAttach docAttach = doc.getContent().getAttachList().get(0);
		
		PensUtil.setPFRAttachParams(docAttach, null, null, id, pfrPacket.getDocId());
		
		List docAttachList = DocAttach.getAttachList(doc.getDBMS(), doc.getDBID());
		docAttach.save(doc.getDBMS(), doc, docAttachList.size() + 1);
	}
	/**
	 * The order matters: keys are needed before any content is encrypted, the packet id is needed
	 * before attachments are tagged, and the fields are needed before the batch is built.
	 */
	public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty mainDocumentProp) throws Exception {
		//ключи шифрования и подписи
        initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent);
        
        // Crypto type, exchange type and transaction type for the packet header all come from the
        // main document's property.
        PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp.getCryptoType(), mainDocumentProp.getTypeExchange(), mainDocumentProp.getTransactionType());
        
        // Encrypts the main content right away, which is why initCrypto runs first.
        PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
        
        pfrPacket.addDocument(mainPFRDoc);
        // The packet id must be set before setAttachParam, which reads pfrPacket.getDocId().
        pfrPacket.setDocId(getPacketID(mainPFRDoc));
        
        setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);
        
        // addDocs2Packet and createSendBatch read these fields instead of parameters, so they are
        // assigned before that call.
        this.correspondent = correspondent;
        this.mainFileName = mainDocumentProp.getMainFileName();
        
        
        // The SendBatch it returns is already saved, so ignoring it here loses nothing.
        addDocs2Packet(doc, pfrPacket);
        
        // createZip fills in the sender and correspondent, writes the whole archive to os, and
        // unseals the documents if that fails.
        createZip(os, doc, mainDocumentProp, pfrPacket, correspondent);
        
        
	}
	
	/**
	 * By default the packet id is the main document's own packet id.
	 */
	public String getPacketID(PFRDocumentOut mainPFRDoc) {
		return mainPFRDoc.getPacketID();
	}

	/**
	 * Depth-first search of the component tree, starting at the active window when no component is
	 * given. Returns null when there is no window or no indicator. Every child visited is cast to
	 * Container.
	 */
	protected IProgressIndicator getProgress(Component mainComponent) {
		Component[] components;
		if (mainComponent == null) {
			Window window = UITools.getActiveWindow();
			if (window == null) {
				return null;
			}
			components = window.getComponents();
		} else {
			components = ((Container) mainComponent).getComponents();
		}
		// Children are scanned in array order and each is searched before its next sibling, so the
		// first indicator found depth-first is returned.
		for (Component component : components) {
			if (component instanceof IProgressIndicator) {
				return (IProgressIndicator) component;
			}
			IProgressIndicator progr = getProgress(component);
			if (progr != null) {
				return progr;
			}
		}
		return null;
	}

	/**
	 * These three setters do nothing for a null indicator, so the result of getProgress can be
	 * passed straight in when no indicator exists.
	 */
	protected void setProgressInfo(IProgressIndicator progressInfo, String mess) {
		if (progressInfo == null) {
			return;
		}
		progressInfo.setProcessedInfo(mess);
	}

	protected void setProgressSize(IProgressIndicator progressInfo, int size) {
		if (progressInfo == null) {
			return;
		}
		progressInfo.setSize(size);
	}

	protected void setProgress(IProgressIndicator progressInfo, int progress) {
		if (progressInfo == null) {
			return;
		}
		progressInfo.setProgress(progress);
	}

	/**
	 * Получить свойства прогресса
	 *
	 * @param progressIndicator
	 * @return параметры свойств 0 - taskInfo 1 - progressBar
	 * @throws IllegalAccessException
	 */
	protected Object[] getProgressProperty(IProgressIndicator progressIndicator) throws IllegalAccessException {
		Object[] args = new Object[2];
		// A null indicator yields an empty array, not the two-slot array the other path returns.
		if (progressIndicator == null) {
			return new Object[0];
		}
		// getDeclaredFields sees only fields declared on the indicator's concrete class; if that
		// class lacks taskInfo or progress, the matching slot stays null.
		Field[] fields = progressIndicator.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (field.getName().equals("taskInfo")) {
				field.setAccessible(true);
				args[0] = field.get(progressIndicator);
			}
			if (field.getName().equals("progress")) {
				field.setAccessible(true);
				JProgressBar currentBar = (JProgressBar) field.get(progressIndicator);
				// Stores a detached copy of minimum, maximum and value, so later progress on the
				// live bar does not change the saved state.
				JProgressBar snapshot = new JProgressBar(currentBar.getMinimum(), currentBar.getMaximum());
				snapshot.setValue(currentBar.getValue());
				args[1] = snapshot;
			}
		}
		return args;
	}

	/**
	 * Установить свойства прогресса
	 *
	 * @param progressIndicator
	 * @param args
	 * @throws IllegalAccessException
	 */
	protected void setProgressProperty(IProgressIndicator progressIndicator, Object[] args) throws IllegalAccessException {
		if (progressIndicator == null) {
			return;
		}
		// Expects the two-slot array from getProgressProperty: slot 0 is written into taskInfo,
		// and slot 1 must be a JProgressBar.
		Field[] fields = progressIndicator.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (field.getName().equals("taskInfo")) {
				field.setAccessible(true);
				field.set(progressIndicator, args[0]);
			}
			if (field.getName().equals("progress")) {
				field.setAccessible(true);
				JProgressBar progressBar = (JProgressBar) args[1];
				JProgressBar progressBarUpdate = (JProgressBar) field.get(progressIndicator);
				// Only maximum and value are copied onto the existing bar, not the minimum; a
				// saved bar with maximum 10 and value 4 makes the live bar read 4 of 10.
				progressBarUpdate.setMaximum(progressBar.getMaximum());
				progressBarUpdate.setValue(progressBar.getValue());
			}
		}
	}


	/**
	 * Builds a saved SendBatch, then takes each linked document that exists, has a sendable type
	 * and has at least one destination. Each one is encoded, has its attachment tagged, is added
	 * to the packet and is recorded in the batch.
	 */
	protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
		
		SendBatch sb = createSendBatch(doc);
		
		List links = Link.getLinkList(doc);
		
        for (Iterator iterator = links.iterator(); iterator.hasNext();){
        	Link link = (Link) iterator.next();        	
        	if(link == null) continue;
        	Doc linkDoc = link.getLinkDoc();	            	
        	if (linkDoc != null && linkDoc.getType().canBeSended() && linkDoc.getDestinations() != null && linkDoc.getDestinations().size() != 0) {
        		PFRDocumentProperty linkDocProperty = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
        		if (linkDocProperty != null){
        			// When a property is known, the document is skipped if it is not marked
        			// in-packet or if the main document's type cannot be sent. With no property,
        			// neither check applies.
        			if (!linkDocProperty.inPacket() || !doc.getType().canBeSended()){
        				continue;
        			}
        		}
        		PFRDocumentOut linkOutDoc = new PFRDocumentOut(linkDoc, getContentByLinkDoc(linkDoc, linkDocProperty));
        		setAttachParam(linkDoc, linkOutDoc.getId(), pfrPacket);
        		
        		// With no property, a linked document is both zipped and encrypted, and its
        		// content type is null.
        		boolean zipped = true;
        		boolean crypted = true;
        		if (linkDocProperty != null){
        			zipped = linkDocProperty.isZipped();
        			crypted = linkDocProperty.isCrypted();
        		}
        		linkOutDoc.setZipped(zipped);
        		linkOutDoc.setCrypted(crypted);
        		// Encoding happens before addDocument, so the packet holds the final bytes that
        		// createZip will write.
        		zipAndCryptContentFPRDoc(linkDoc, linkOutDoc, zipped, crypted);
        		
        		pfrPacket.addDocument(linkOutDoc);
        		
        		// Uses the correspondent field set in writeDoc.
        		addLinkDocToSendBatch(sb, linkDoc, correspondent);
        	}
        }
        
		return sb;
	}


	/**
	 * Only the first destination whose target equals correspondent counts. Its previous batch is
	 * deleted, the document joins sb and is sealed, and the loop stops. With no match, the
	 * document is neither added nor sealed.
	 */
	protected void addLinkDocToSendBatch(SendBatch sb, Doc linkDoc, Org correspondent) throws SQLException {
		List destinations = linkDoc.getDestinations();
		for (Iterator destIt = destinations.iterator(); destIt.hasNext();) {
			DocDestination destination = (DocDestination) destIt.next();
			SendBatch batch = destination.getBatch();
			if (!destination.getTargetOrg().equals(correspondent)) {
				continue;
			}
			if (batch != null) batch.delete();
			sb.addDocument(linkDoc);
			linkDoc.setSealed(true);
			break;
		}
	}


	/**
	 * The batch runs from the document's org to the correspondent field and is named after
	 * mainFileName. It is saved at once, so it exists even if building the zip fails later.
	 */
	protected SendBatch createSendBatch(Doc doc) throws SQLException {
		SendBatch sb = new SendBatch(doc.getOrg(), correspondent, mainFileName);
        sb.save();
		return sb;
	}


	/**
	 * Entries are written in this order: each document followed by its signatures, the extra-files
	 * hook, packageDescription.xml, and then its signature made with a key the user picks for the
	 * document's org.
	 */
	protected void createZip(OutputStream os, Doc doc, PFRDocumentProperty mainDocumentProp, PFRPacketOut pfrPacket, Org correspondent) throws Exception {
		PFRSender pfrSender = new PFRSender(PensUtil.getOriginalPFRSystemName(doc.getOrg().getSystemName(), mainDocumentProp.getOrgType()), "Priretec", mainDocumentProp.getOrgType(), ATTR_PROVIDER_TYPE);
		PFRCorrespondent pfrCorrespondent = new PFRCorrespondent(PensUtil.getOriginalPFRSystemName(correspondent.getSystemName(), mainDocumentProp.getCorrespondentType()), mainDocumentProp.getCorrespondentType());
        pfrPacket.setSender(pfrSender);
        pfrPacket.setCorrespondent(pfrCorrespondent);
        
        //создаем и запаковываем все в архив
        ZipOutputStream zos = new ZipOutputStream(os);
        try{
            // DEFLATED with BEST_COMPRESSION trades speed for the smallest archive.
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            
            List documents = pfrPacket.getDocuments();
            for (Iterator it = documents.iterator(); it.hasNext();){
            	PFRDocumentOut pfrDoc = (PFRDocumentOut) it.next();
            	writeZipEntry(zos, pfrDoc.getFileName(), pfrDoc.getContent());
            	
            	//так же запаковываем подписи документа
            	List signs = pfrDoc.getSigns();
            	for (Iterator itSigns = signs.iterator(); itSigns.hasNext();){
            		PFRSign pfrSign = (PFRSign) itSigns.next();
            		writeZipEntry(zos, pfrSign.getFileName(), pfrSign.getContent());
            	}
            }
            
            // Does nothing in this class.
            writeZipEntryOtherFiles(zos, pfrPacket);
            //формируем описание пакета
            byte[] packageContent = getPackageDescriptionContent(pfrPacket);
            writeZipEntry(zos, "packageDescription.xml", packageContent);
            
            //подписываем описание пакета
            writeZipEntry(zos, "packageDescription.sign", signContent(packageContent, doc.getOrg()));
            
	    } catch(Exception e){
			// Undoes the sealing done during encoding and batching for the main document and every
			// linked document, then saves the links and rethrows the cause wrapped.
			doc.setSealed(false);
	    	for (int i = 0; i < doc.getContent().getLinks().size(); i++){
	    		doc.getContent().getLinks().getLink(i).getLinkDoc().setSealed(false);
	    	}
	    	doc.getContent().getLinks().save();
			throw new Exception(e);
		} finally{
			// Closing zos also closes the caller's os, whether or not writing succeeded.
			zos.finish();
			zos.close();
		}
	}


	/**
	 * Hook that writes further archive entries; empty here.
	 */
	protected void writeZipEntryOtherFiles(ZipOutputStream zos, PFRPacketOut pfrPacket) throws Exception {
		
	}


	/**
	 * Requires a non-null property, unlike getContentByLinkDoc, which accepts null.
	 */
	protected String getContentByMainDoc(Doc mainDoc, PFRDocumentProperty pfrDocumentProperty) {
		return pfrDocumentProperty.getContentType();
	}
	
	/**
	 * Returns null for a linked document with no known property.
	 */
	protected String getContentByLinkDoc(Doc linkDoc, PFRDocumentProperty pfrDocumentProperty) {
		return pfrDocumentProperty == null ? null : pfrDocumentProperty.getContentType();
	}
	/**
	 * The zipped and crypted flags are copied from the property before the content is encoded with
	 * those same flags.
	 */
	protected PFRDocumentOut getMainFPRDoc(Doc doc, PFRDocumentProperty pfrDocumentProperty) throws Exception {
        PFRDocumentOut mainOutDoucument = new PFRDocumentOut(doc, getContentByMainDoc(doc, pfrDocumentProperty));
        mainOutDoucument.setZipped(pfrDocumentProperty.isZipped());
        mainOutDoucument.setCrypted(pfrDocumentProperty.isCrypted());
        zipAndCryptContentFPRDoc(doc, mainOutDoucument, pfrDocumentProperty.isZipped(), pfrDocumentProperty.isCrypted());
		return mainOutDoucument;
	}
	
	/**
	 * Signature documents are returned early without content. Otherwise the attachment file is
	 * optionally wrapped in a one-entry temp zip named after the output file name, then either
	 * encrypted (which seals doc) or read raw. With zipped true and crypted false, the content is
	 * the plain zip bytes. The temp zip is always deleted, and the source attachment is left
	 * untouched.
	 */
	protected void zipAndCryptContentFPRDoc(Doc doc, PFRDocumentOut pfrDocumentOut, boolean zipped, boolean crypted) throws Exception {
		File zippedFile = null;
		try {
			if (pfrDocumentOut.isSign()) return;
	        File file = pfrDocumentOut.getAttachFileName(); 
	        if (zipped){
	        	zippedFile = zipFile(file, pfrDocumentOut.getFileName());
	        	file = zippedFile;
	        }
	        if (crypted){
	        	pfrDocumentOut.setContent(cryptFile(file));
	        	doc.setSealed(true);
	        } else pfrDocumentOut.setContent(PensUtil.getFileContent(file));
		} catch (Exception ex){
			// Logged and rethrown unchanged, so callers such as createZip still see the original
			// failure.
			Msg.logStackTrace(ex);
			throw ex;
		} finally {
			if (zippedFile != null) {
				zippedFile.delete();
			}
		}
	}
	
	/**
	 * Writes the description as Windows-1251 XML to TMP/packageDescription.xml relative to the
	 * working directory, reads the bytes back, and deletes the file even if reading fails.
	 */
	protected byte[] getPackageDescriptionContent(PFRPacketOut pfrPacket) throws Exception{
    	PFRPackageDescriptionSAXDriver pfrPackageDescriptionSAXDriver = new PFRPackageDescriptionSAXDriver(pfrPacket);
    	File packageDescription = new File("TMP","packageDescription.xml");
    	SAXTools.save(pfrPackageDescriptionSAXDriver, packageDescription, "Windows-1251");
    	try{
    		return PensUtil.getFileContent(packageDescription);
    	} finally{
    		packageDescription.delete();
    	}
	}	
	
	/**
	 * Makes a description document with a fresh UUID used as both id and .bin file name. Its XML
	 * is zipped under that name and encrypted as content, and it carries one signature at the
	 * current sign level.
	 */
	protected PFRDocumentOut getDescDocument(PFRPacketOut pfrPacket, Org org) throws Exception{
		PFRDocumentOut pfrDescDoc = new PFRDocumentOut();
		
		//формируем описание сведений
		String uuid = UUIDString.getID();
		pfrDescDoc.setContentType("xml");
		pfrDescDoc.setFileName(uuid + ".bin");
		pfrDescDoc.setOriginalFileName(pfrDescDoc.getFileName());
		pfrDescDoc.setId(uuid);
		pfrDescDoc.setType("описаниеСведений");
		pfrDescDoc.setZipped(true);
		
    	PFRDescriptionSAXDriver pfrDescriptionSAXDriver = new PFRDescriptionSAXDriver(pfrPacket);
    	File description = new File("TMP", pfrDescDoc.getFileName());
    	try{
	    	SAXTools.save(pfrDescriptionSAXDriver, description, "Windows-1251");
	    	byte[] descContent = PensUtil.getFileContent(description);
	    	
	    	
	    	File descZipFile = zipFile(description, pfrDescDoc.getOriginalFileName());
	    	try{
	    		pfrDescDoc.setContent(cryptFile(descZipFile));
	    	} finally{
	    		descZipFile.delete();
	    	}
	    	// The signature covers the plain XML bytes read before zipping and encryption, not the
	    	// encrypted content.
	    	byte[] signContent = signContent(descContent, org);
	    	pfrDescDoc.setOriginalFileName(pfrDescDoc.getFileName());
	    	pfrDescDoc.addSign(new PFRSign(signContent, getSignLevel()));

    	} finally{
    		description.delete();
    	}		
		return pfrDescDoc;
    }
    
	/**
	 * Returns a temp file holding one entry, fileName, that the caller must delete. If the source
	 * is empty, writeZipEntry writes nothing, so the archive has no entries.
	 */
	protected File zipFile(File file, String fileName) throws Exception {
    	byte[] content = PensUtil.getFileContent(file);
    	File zipFile = File.createTempFile("zip", null);
    	FileOutputStream os = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(os);
        try{
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            writeZipEntry(zos, fileName, content);
        } finally{
        	zos.finish();
        	zos.close();
        	os.close();
        }
    	return zipFile;
    }
    
    /**
     * Our key is the current user's preferred crypto key, or else the org's key for the exchange
     * agreement's algorithm. Their keys are all of the correspondent's keys for that algorithm.
     * Key recovery may prompt for a password over the active window.
     */
    protected void initCrypto(LocalOrg from, ExternalOrg correspondent)  throws Exception {
        ExchangeAgreement exchangeAgreement = from.getExchangeAgreement();
        CryptoAlgorithm alg = exchangeAgreement.getCryptoAlgorithm();
        
        List theirKeys = correspondent.getCryptoKeyList(alg);
        
        CryptoKey ourkey = User.getCurrentUser().getPreferredCryptoKey();
        if (ourkey == null) ourkey = from.getCryptoKey(alg);

        Component parent = UITools.getActiveWindow();
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);

        publicKeys = keyRecovery.getPublicCryptoKeys(theirKeys);
        PrivateKey privateKey = keyRecovery.getPrivateCryptoKey(ourkey);
        
        fc = PFRCryptoFormat.getCryptoFormat().getFileCipher();
        fc.setCipherAlgorithm(alg.getAlgName());
        // fc is set to encrypt mode with our private key; the recipients' public keys are supplied
        // later in each transform call.
        fc.init(Cipher.ENCRYPT_MODE, privateKey);
    }
    
	protected byte[] cryptFile(File file) throws Exception{
    	File encryptedFile = File.createTempFile("crypt", null);
    	// createTempFile has just created the file, so it is removed here and transform writes it
    	// fresh.
    	if (encryptedFile.exists()) encryptedFile.delete();
    	// Encrypts for every key in publicKeys; fc must already be set up by initCrypto.
    	fc.transform(file, encryptedFile, publicKeys);
    	try{
    		return PensUtil.getFileContent(encryptedFile);
    	} finally{
        	encryptedFile.delete();
    	}
    }
	
	/**
	 * Asks the user to choose a sign key for org at the current sign level, then signs. Any
	 * failure, including the dialog's, is rethrown wrapped in a plain Exception.
	 */
	protected byte[] signContent(byte[] content, Org org) throws Exception {
    	try {
    		SignKey signKey = PensUtil.getChooseKeyDialogResult(org, getSignLevel(), "Описание пакета");
    		return signContent(content, signKey);
    	} catch(Exception e) {
    		throw new Exception(e);
    	}
    }
	/**
	 * Standard JCA signing: the signature is set up with the private key recovered for signKey
	 * (which may prompt for a password), fed the whole content in one update, and the raw
	 * signature bytes are returned.
	 */
	protected byte[] signContent(byte[] content, SignKey signKey) throws Exception{
    	SignAlgorithm signAlgorithm = signKey.getSignAlgorithm();
    	Signature signature = signAlgorithm.getSignature();
    	
    	Component parent = UITools.getActiveWindow();
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);
        PrivateKey privateKey = keyRecovery.getPrivateSignKey(signKey);
        
        signature.initSign(privateKey);
        signature.update(content);
        
        return signature.sign();
    }
    
	protected void writeZipEntry(ZipOutputStream zos, String fileName, byte[] content) throws IOException {
        // Null or empty content produces no entry at all, so empty documents or signatures leave
        // no trace in the archive.
        if (content == null || content.length == 0) return;
        ZipEntry zipEntry = new ZipEntry(fileName);
        try{
            zos.putNextEntry(zipEntry);
            ByteArrayInputStream is = new ByteArrayInputStream(content);
            try{
                StreamPump.pumpStreams(is, zos);
            } finally{
                is.close();
            }
        } finally{
            // closeEntry runs even when copying fails, so the entry is closed before the stream is
            // finished.
            zos.closeEntry();    		
        }
    }
    

	/**
	 * Stores the generated name on the property, where writeDoc picks it up as mainFileName; the
	 * directory is not created here.
	 */
	public File createFileName(File dir, Doc doc, PFRDocumentProperty prop) throws Exception {
		File result = new File(dir, getUUIDFileName(dir, doc));
		prop.setMainFileName(result.getName());
		return result;
	}

	
	/**
	 * Produces from_to_uuid.zip. For each side, up to three dash-separated tokens are read from
	 * the local org system name or the directory name: the first two are kept, and the third is
	 * kept only if its length is not 2 or 4. For org "101-202-03" and directory "303-404-ABC", the
	 * result is "101-202_303-404-ABC_<uuid>.zip".
	 */
	public String getUUIDFileName(File dir, Doc doc) throws Exception {
		String delim = "-";
		String uuid = UUIDString.getID();
		String localOrgSystemName = doc.getOrgOwned().getSystemName();
		StringBuffer toOrg = new StringBuffer();
		StringBuffer fromOrg = new StringBuffer();
		
		// StringTokenizer skips empty tokens, so repeated dashes do not produce empty parts.
		StringTokenizer stFrom = new StringTokenizer(localOrgSystemName, delim);
		if (stFrom.hasMoreTokens()) fromOrg.append(stFrom.nextToken());
		if (stFrom.hasMoreTokens()) {
			fromOrg.append(delim);
			fromOrg.append(stFrom.nextToken());
		}
		if (stFrom.hasMoreTokens()) {
			String last = stFrom.nextToken();
			if (last.length() != 2 && last.length() != 4){
				fromOrg.append(delim);
				fromOrg.append(last);
			}
		}
		
		StringTokenizer stTo = new StringTokenizer(dir.getName(), delim);
		if (stTo.hasMoreTokens()) toOrg.append(stTo.nextToken());
		if (stTo.hasMoreTokens()) {
			toOrg.append(delim);
			toOrg.append(stTo.nextToken());
		}
		if (stTo.hasMoreTokens()) {
			String last = stTo.nextToken();
			if (last.length() != 2 && last.length() != 4){
				toOrg.append(delim);
				toOrg.append(last);
			}
		}
		
		// Only when the directory name has no non-dash characters, such as "---", is the whole
		// name used as-is.
		if (toOrg.toString().length() == 0) toOrg.append(dir.getName());
		
		return new StringBuffer(fromOrg.toString()).append("_").
		append(toOrg).append("_").
		append(uuid).append(".zip")
		.toString();
	}

	/**
	 * Creates an ANSWERDOC listing info for the received document and its linked documents, writes
	 * it as Windows-1251 XML, and attaches it. It links the answer to doc, saves it, and addresses
	 * it to the sender org. The answer is then signed and moved to ToSend when signing succeeds,
	 * and finally registered in the document cache.
	 */
	public void createAnswerDoc(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop) throws Exception {
		DocType docType = DocType.getType(ATTR_ANSWER_DOC_TYPE);
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);
        // The "New" fill group is applied only when it exists for the answer type.
        if(FillGroup.isFillGroupExist(docType, "New")) {
        	FillGroup fill = FillGroup.getFillGroup(docType, "New");
        	fill.processDoc(answerDoc.getContent());
        }
        
        List pfrDocInfo = new ArrayList();
        
        //свойства текущего документа
        String[] params = PensUtil.getDocInfoParam(doc);
        // The received document's own entry is left out when its type is OPISSVED; a third
        // parameter of "1" becomes true.
        if (!"OPISSVED".equalsIgnoreCase(doc.getType().getSystemName())){
	        pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], params[2].equals("1")));
        }
        
        // Without a registration date, the current time is used as the receipt date.
        Date dateIn = doc.getRegisterDate() == null ? new Date() : doc.getRegisterDate();
        String orgSystemName = doc.getOrg().getSystemName();

        //свойства дочерних документов
        List linkContent = doc.getContent().getLinkList();
        for (Iterator it = linkContent.iterator(); it.hasNext();){
        	Link link = (Link) it.next();
        	if(link == null) continue;
        	Doc linkDoc = link.getLinkDoc();
        	if (linkDoc == null) continue;
        	//не включаем в список документы ошибок
        	if (linkDoc.getType().getSystemName().equalsIgnoreCase("ERRORDOC")) continue;
        	
            params = PensUtil.getDocInfoParam(linkDoc);
            pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], params[2].equals("1")));
        }
        
    	PFRAnswerDocSAXDriver pfrAnswerDocSAXDriver = new PFRAnswerDocSAXDriver(pfrDocInfo, dateIn, orgSystemName);
    	File answerFile = new File("TMP", ATTR_ANSWER_FILE_NAME);
    	
    	SAXTools.save(pfrAnswerDocSAXDriver, answerFile, "Windows-1251");
    	
    	PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType(ATTR_ANSWER_DOC_TYPE);
    	// This lookup happens after the answer XML is already written, so a missing property
    	// leaves TMP/answerDoc.xml on disk.
    	if (propAnswerDoc == null) throw new EPFRDocumentPropertyUnknown(answerDoc.getType().getSystemName());
    	
        DocAttach docAttach = DocAttach.createDocAttach(propAnswerDoc.getAttachType());
        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);
        
        PensUtil.setPFRAttachParams(docAttach, answerFile.getName(), null, null, packet.getPacketID());
        
        answerDoc.getContent().getAttaches().addAttach(docAttach);
        // The link is created before answerDoc.save(), so it is stored along with the document.
        PensUtil.createLink(doc, answerDoc);
        
        answerDoc.save();
        
    	// The answer is addressed to the external org whose system name matches the received
    	// document's org.
    	ExternalOrg correspondent = ExternalOrg.getExternalOrgBySystemName(doc.getOrg().getSystemName());
    	List dest = new ArrayList(1); 
    	dest.add(new DocDestination(correspondent));
    	answerDoc.setDestinations(dest);
        
    	SignKey signKey = PensUtil.getChooseKeyDialogResult(LocalOrg.getCurrentOrg(), getSignLevel(), "подтверждениеПолучения");
        // If signing does not succeed, the document stays out of ToSend but is still registered in
        // the cache.
        if (AddSignToDoc.addSignToDoc(answerDoc, signKey, null, false, false)){
        	PensUtil.move2Folder(answerDoc, "ToSend");
        }
        
        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
	}

	/**
	 * Answer documents of a received packet: by default the ANSWERDOC of createAnswerDoc, which is
	 * not returned; the request and receipt formats override it.
	 */
	public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
		createAnswerDoc(doc, jeDocuments, packet, prop);
		return new ArrayList<Doc>(0);
	}

	/**
	 * No-op here.
	 */
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
	}

	/**
	 * No-op here.
	 */
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
	}

	/**
	 * Takes the attachment type from the property alone, whatever the document.
	 */
	public String getAttachType(Doc doc, PFRDocumentIn pfrDocument, PFRDocumentProperty prop) throws Exception {
		return prop.getAttachType();
	}
	
	public void setDefaultAttachName(Doc doc) throws Exception {
		setAttachName(doc, getDefaultAttachName());
	}
	
	/**
	 * Renames only the first attachment whose FileName ends in .bin, fires one change event and
	 * stops; if none ends in .bin, nothing changes.
	 */
	public void setAttachName(Doc doc, String attachName) throws Exception {
        List attaches = doc.getContent().getAttachList();
        for (Iterator it = attaches.iterator(); it.hasNext(); ) {
            DocAttach att = (DocAttach) it.next();
            if(att.getParam(AttachParam.getParam("FileName")).toString().endsWith(".bin")) {
                att.setParamFromText("FileName", attachName);
                doc.getContent().getAttaches().fireAttachChanged();
                return;
            }
        }
	}
	
	/**
	 * Name given to the .bin attachment by setDefaultAttachName.
	 */
	protected String getDefaultAttachName() {
		return "opissved.xml";
	}
}
