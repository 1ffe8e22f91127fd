/*
 * Turns a power-of-attorney XML file picked by the user into a separate document linked to an
 * existing document. execute(pi, docList) keeps the first selected file in the shared field file
 * and then hands over to the parent class. execute(doc) checks for an existing MNS_DOV link and
 * for destinations, then copies the file into TMP under a generated name, rewrites its file id and
 * runs the attachment on the Swing thread. createDoc reloads the copy, builds and fills the new
 * document, links and saves both documents, and copies the destinations. The fields dover,
 * nboFileName and file carry state between these calls.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.EDBException;
import com.priretec.util.uuid.UUIDFactory;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvJurLitso;

public class AddFileDoverMNS extends AddFileMNS {
    /**
     * Attachment type used by createDoc when no MNSDocumentProperty exists for the new document
     * type.
     */
    private static final String attachTypeDefault = "MNSдоверенность";
	/**
	 * Parsed power of attorney, set in execute(doc) and again in createDoc, and read by infillDoc.
	 */
	public Dover        dover;
	/**
	 * Attachment name chosen in execute(doc) and read by getFileNameForDover to derive the second
	 * tax office code.
	 */
	public String nboFileName;
	/**
	 * File picked in execute(pi, docList) and copied by each later execute(doc).
	 */
	public File file;
	
	public String getFileNameForDover() {
		  java.util.Date d = new java.util.Date();
		  String key = UUIDFactory.getInstance().newRandomUUID().toString().toUpperCase();
		  // The date and UUID are taken once and shared by both branches. Example: with KNO 7701
		  // and an NBO file NO_NDS_7701_7702_a.xml, the name is NO_DOVER_7701_7702_<system
		  // id>_<yyyyMMdd>_<UUID>.xml.
		  String filePattern = new StringBuffer("NO_DOVER_").append(getKNO()).append("_").append(getKno2FromNBOFile(nboFileName)).append("_").append(getSystemID()).append("_").append(new SimpleDateFormat("yyyyMMdd").format(d)).append("_").append(key).append(".xml").toString();
	      if(nboFileName.toUpperCase().startsWith("ДОХОД")){ // Для файлов ДОХОД второй код НО совпадает с первым; в остальных случаях берется из имени файла НБО
	    	  filePattern = new StringBuffer("NO_DOVER_").append(getKNO()).append("_").append(getKNO()).append("_").append(getSystemID()).append("_").append(new SimpleDateFormat("yyyyMMdd").format(d)).append("_").append(key).append(".xml").toString();
	      }
	      Log.debug("filePattern: "+filePattern);
	      
	      return filePattern;
	}
	
	public String getParentDir() {
	    // Folder under the working directory that receives the renamed copy, joined with a
	    // backslash.
	    return new StringBuffer(System.getProperty("user.dir")).append("\\TMP").toString();
	}    

	public String getKNO() {
	    String kodNO;
	    try {
	      kodNO = ExchangeUtil.getSystemNameNO();
	    }
	    catch (EDBException ex) {
	      // A lookup failure yields an empty code, so the generated name holds an empty segment
	      // such as NO_DOVER__7702_...
	      kodNO = "";
	    }
	    return kodNO;
	}     
	
	public String getSystemID() {
		String idSystem;
	    try {
	    	// The system id is the INN of the current organization followed directly by the first
	    	// KPP in its list.
	    	idSystem = new StringBuilder().append(MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName())).append(MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0)).toString();
	    }
	    catch (SQLException ex) {
	      // On a database error the id is empty, and the file name keeps an empty segment in its
	      // place.
	      idSystem = "";
	    }
	    return idSystem;
	}	
	
	public String getNboFileName() {
		return nboFileName;
	}
	
	public void setNboFileName(String nboFileName) {
		this.nboFileName = nboFileName;
	}
	  
	
	/**
	 * Возвращает программное имя вида документа, который будет
	 * создан на основании выбранного файла.
	 */
	@Override
	public String getDocType(){
		return "MNS_DOV";
	}
	
	@Override
	public String getAttachType() {
		return attachTypeDefault;
	}	

	@Override
	public String getErrorMessage(){
		return "Не назначены адресаты у документа с отчетностью\nНазначьте адресатов и повторите попытку.";
	}
	
	/**
	 * Возвращает регулярное выражение для фильтрации имен файлов.
	 */
	@Override
	public String getFileMask(){
		// Matches names such as NO_DOVER_x.XML: the prefix is case-sensitive and the extension is
		// not.
		return "^NO_DOVER_.*?[.][Xx][Mm][Ll]$";
	}
	
	@Override
	public String getFileType() {
		return "Доверенность";
	}	
	
	@Override
	public boolean isFilesMultiselection() {
		// Only one file can be selected, and execute(pi, docList) uses only the first entry.
		return false;
	}
	

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception{
	    File[] fileList = getFileList();
	    // A null file list gives an empty result, and the parent's execute is not called.
	    if(fileList==null){
	    	return new ArrayList<ProcessResult>();
	    }
	    // Kept in a field so that later per-document calls can copy this file.
	    file = fileList[0];
	    Log.debug("Выбран файл с доверенностью: "+file.getAbsolutePath());
		return super.execute(pi, docList);
	}
	
	@Override
	public boolean execute(Doc doc) throws Exception{
		// доверенность добавляется к документу только один раз
		for(Link link : Session.getCoreManager().getLinkManager().getLinks(doc)){
			// Links without a linked document are skipped.
			if(link.getLinkDoc()!=null){
			      // Compares against the same type name that getDocType returns.
			      if(link.getLinkDoc().getType().getSystemName().equals("MNS_DOV")){
			        JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), "Для документа уже добавлена доверенность");
			        return false;
			      }
			}
		}
		
		// The last attachment whose name does not start with "TR_" wins. If none qualifies,
		// nboFileName is empty, which leaves the second tax office code empty.
		nboFileName = "";
		for(DocAttach da:doc.getContent().getAttachList()){
			if(!da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("TR_")){
				nboFileName = da.getData().getParam(AttachParams.FileName).toString();
			}
		}
		
	    // Stops before any file is copied when the document has no destinations.
	    if(Session.getCoreManager().getDocDestinationManager().getDestinations(doc).size()==0){
	        JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), getErrorMessage());
	        return false;
	    }
	      	
	    MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
	    // When the type has no property entry, isOldFormat keeps the value it already had.
	    if(docProp!=null) {
	    	isOldFormat = ExchangeUtil.isOldFormat() && docProp.isOldFormat();
	    }
	    Log.debug("isOldFormat:"+isOldFormat);
	    
	    // A new UUID on each call gives every run its own copy, so the source file is never
	    // changed.
	    File doverFileName = new File(getParentDir(), getFileNameForDover());
	    
	    CFile.copyFile(file, doverFileName);
	    Log.debug("doverFileName: "+doverFileName+", doverFileName.exists ():"+doverFileName.exists ());
	    
	    dover = XMLPersistence.load(Dover.class, doverFileName.getAbsolutePath());
	    // The file id is the generated name without ".xml", i.e. NO_DOVER_..._<UUID>.
	    dover.setFileId(doverFileName.getName().substring(0, doverFileName.getName().indexOf(".xml")));
	    // Written back in Windows-1251 with the new file id before it is attached.
	    XMLPersistence.save(dover, doverFileName.getAbsolutePath(), "Windows-1251");
	    // The attachment runs on the Swing event thread and this method waits for it; its error
	    // is passed on.
	    MYRunnable runnable = new MYRunnable(doverFileName, doc);
	    SwingUtilities.invokeAndWait(runnable);
	    if (runnable.getException() != null) {
	    	throw runnable.getException();
	    }
	    return true;
	}
	
	@Override
	public void createDoc(File file, Doc doc) throws Exception{
		Log.debug("createDoc: start");
		try{
			// Reloads the data from the given file, replacing any value set by execute(doc).
			setDover(XMLPersistence.load(Dover.class, file.getAbsolutePath()));

			DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(getDocType());
			Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
			 
			MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());

			String attachType;
			// The per-type attachment type takes priority, and the class default is the fallback.
			if(mnsDocumentProperty == null) {
				attachType = getAttachType();
			}else {
				attachType = mnsDocumentProperty.getAttachType();				  
			}			  	

			newDoc.setName(newDoc.getType().getName());
			
	   		addDocAttach(file, file.getName(), attachType, newDoc);
	   		
	   		for(DocAttach da:newDoc.getContent().getAttachList()){
	   			// Every new attachment gets the PACKET_ID of the main document's first attachment,
	   			// so the main document must have at least one attachment.
	   			da.getData().setTextParam("PACKET_ID", doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
	   		}
	   		
	   		infillDoc(newDoc);
	   		
	   		// The link is created before both documents are saved.
	   		MNSUtils.createLink(doc, newDoc);
			
	   		DocumentFactory.getInstance().saveDocument(newDoc);
	   		DocumentFactory.getInstance().saveDocument(doc);
	   		
	    		List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
	    		List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
	    		// Each new destination is built only from the target organization of a
	    		// main-document destination.
	    		for(DocDestination docDest:mainDocDestList){
	    			DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
	    			newDocDestList.add(newDocDest);
	    		}
	    		
	    		Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestList);
		}catch(Exception ex){
			// Logged and rethrown, so the caller sees the failure and "createDoc: end" is not
			// logged.
			Log.error("Ошибка создания документа", ex);
			throw ex;
		}
		Log.debug("createDoc: end");
	}

	public void setDover(Dover dover){
		this.dover = dover;
	}
	
	public Dover getDover(){
		return dover;
	}	

	/**
	 * Дозаполнение карточки документа
	 */
	@Override
	public void infillDoc(Doc newDoc){
		final String regNumField     = "NAME";
			try{
				// When a legal-entity record is present, NAME, INN and KPP take its values;
				// otherwise the fields stay unchanged.
				SvJurLitso   jl  	 = dover.getDocument().getSvPredst().getNPJUL();
				if(jl!=null){
					newDoc.getField(regNumField).setValue(jl.getNaimOrg());
					newDoc.getField("INN").setValue(jl.getInnjul());
					newDoc.getField("KPP").setValue(jl.getKpp());
				}

			}catch(Exception ex){
				// Any failure while filling the fields is logged and swallowed, so document
				// creation goes on.
				Log.error("Ошибка заполнения полей", ex);
			}
	}
	
	/**
	 * Возвращает код НО 2 из файла НБО
	 * @param file - имя файла НБО
	 * @return код НО 2 или пустая строка, если имя файла не подходит под шаблон
	 */
	public String getKno2FromNBOFile(String file){
		String patternZaprOrObr = "^IU_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$"; 
		String patternVer45 = "^NO_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$"; 
		String patternVerON = "^ON_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$"; 
		// Example: O1234567890_123456789_77017702_a.txt yields 7702, the last four of the eight
		// digits.
		String patternVer23 = "^O\\d{10}_\\d{9}_\\d{4}(\\d{4})_.*[.][Tt][Xx][Tt]$"; 
		String result = "";
		
		String pattern = "";
		
		// The pattern is chosen by extension and then by prefix, checked case-insensitively; any
		// non-.xml name uses the text-file pattern.
		if(file.toLowerCase().endsWith(".xml")){
			if(file.toLowerCase().startsWith("iu")){
				pattern = patternZaprOrObr;
			}else if(file.toLowerCase().startsWith("on")){
				pattern = patternVerON;
			}else{
				pattern = patternVer45;
			}
		}else{
			pattern = patternVer23;
		}
		
		Pattern pat = Pattern.compile(pattern); 
		Matcher matcher = pat.matcher(file);
		// The whole name must match; otherwise the result stays empty.
		if (matcher.matches()) { 
			result = matcher.group(1);
		} 
		
		return result;
	}	
}
