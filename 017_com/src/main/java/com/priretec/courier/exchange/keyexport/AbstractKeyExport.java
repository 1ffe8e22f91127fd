/*
 * Base for key-export systems: init reads the accepted signature and cipher algorithm names and an
 * optional config block from an XML element, and createDoc turns a keys file into outgoing
 * documents addressed to an external org. Callers pick keys with getSignKeys and getCryptoKeys,
 * which keep only keys whose algorithm name init listed. setLocalOrg must be called before
 * createDoc, because each document is owned by that org and filed under its root folder.
 * Attachments are built with the attach type that init resolves from the config element, so
 * createDoc needs init to have found that element.
 */
package com.priretec.courier.exchange.keyexport;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.util.Msg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Базовый класс для всех систем экспорта дружественных сертификатов. 
 * Параметры задаются в файле конфигурации "keysExport.xml" :
 *
<attrib name="attachFiles" value="c:\temp\setup.exe;c:\temp\lisense.txt"/>
<attrib name="docType" value="Upgrade"/>
<attrib name="attachType" value="BinaryFileДвоичный файл"/>
<attrib name="folder" value="Исходящие/В редакции"/>
 */
public abstract class AbstractKeyExport implements IKeyExport {
	/**
	 * Names from signAlgorithm elements; isSignKeyAcceptable matches against them exactly.
	 */
	protected List signAlgorithms;
	/**
	 * The same list object is also stored in parameters under "cipherAlgorithm", so changes to one
	 * show in the other.
	 */
	protected List cipherAlgorithms;
	protected String name;
	protected LocalOrg org;
	/**
	 * init replaces this map, so values passed to setParameters before init are lost.
	 */
	protected Map parameters;
	/**
	 * Extra file paths attached next to the keys file in a non-legacy document; set only when a
	 * config element exists.
	 */
	private List attachFiles;
	/**
	 * Paths sent on the legacy path, each in its own document.
	 */
	private List attachLegacyFiles;
	protected String storeName;
	private String docTypeName;
	private String docLegacyTypeName;
	private String folderName;
	/**
	 * Raw value of the "for_all" attribute; nothing in this class reads it.
	 */
	protected String for_all_user;

	/**
	 * Resolved from attachTypeName and registered at the end of init; getAttach uses it for every
	 * attachment.
	 */
	private AttachType attachtype;

	public AbstractKeyExport() {
	}

	public void init(Element root) throws Exception {
		parameters = new HashMap();

		Msg.message(Msg.DIAGNOSTIC, "init");
		setName(root.getAttribute("name"));

		// читаем параметры
		signAlgorithms = new ArrayList();
		cipherAlgorithms = new ArrayList();
		NodeList nList = root.getElementsByTagName("signAlgorithm");
		for (int i = 0; i < nList.getLength(); i++) {
			Element signAlgorithm = (Element)nList.item(i);
			signAlgorithms.add(signAlgorithm.getAttribute("name"));
		}
		nList = root.getElementsByTagName("cipherAlgorithm");
		for (int i = 0; i < nList.getLength(); i++) {
			Element cipherAlgorithm = (Element)nList.item(i);
			cipherAlgorithms.add(cipherAlgorithm.getAttribute("name"));
		}
		// Only the cipher list is published in parameters; the sign list is not.
		parameters.put("cipherAlgorithm", cipherAlgorithms);

		NodeList cfgList = root.getElementsByTagName("config");
		// Without a config element init returns here, leaving the attach lists, attach type,
		// folder and type names unset.
		if (cfgList.getLength() == 0)
			return;
		Element config = (Element)cfgList.item(0);
		String attachTypeName = null;
		nList = config.getElementsByTagName("attrib");
		Msg.message(Msg.DIAGNOSTIC, " get attributes...");
		attachFiles = new ArrayList();
		attachLegacyFiles = new ArrayList();
		// Unknown attribute names are ignored; a repeated scalar name overwrites the earlier
		// value, while repeated attachFiles or attachLegacyFiles entries accumulate.
		for (int i = 0; i < nList.getLength(); i++) {
			Element attrib = (Element)nList.item(i);
			String name = attrib.getAttribute("name");
			String value = attrib.getAttribute("value");
			Msg.message(Msg.DIAGNOSTIC, " name= " + name + ", value= " + value);
			if ("attachFiles".equals(name)) {
				// StringTokenizer skips empty tokens, so "a.exe;;b.txt" yields two paths.
				StringTokenizer st = new StringTokenizer(value, new String(";"));
				while (st.hasMoreTokens()) {
					String fileName = (String)st.nextElement();
					Msg.message(Msg.DIAGNOSTIC, "  fileName= " + fileName);
					attachFiles.add(fileName);
				}
			} else if ("attachLegacyFiles".equals(name)) {
				StringTokenizer st = new StringTokenizer(value, new String(";"));
				while (st.hasMoreTokens()) {
					String fileName = (String)st.nextElement();
					Msg.message(Msg.DIAGNOSTIC, "  fileName= " + fileName);
					attachLegacyFiles.add(fileName);
				}
			} else if ("storeName".equals(name)) {
				storeName = value;
			} else if ("docType".equals(name)) {
				docTypeName = value;
			} else if ("docLegacyType".equals(name)) {
				docLegacyTypeName = value;
			} else if ("attachType".equals(name)) {
				attachTypeName = value;
			} else if ("folder".equals(name)) {
				folderName = value;
			} else if( "for_all".equals( name ) ) {
				for_all_user= value;
			}//if else
		}//for i

		// Defaults apply to docType, attachType and folder only; docLegacyType gets no default.
		if (docTypeName == null || docTypeName.length()==0)
			docTypeName = "Upgrade";
		if (attachTypeName == null || attachTypeName.length()==0)
			attachTypeName = "BinaryFileДвоичный файл";
		
		attachtype = AttachTypeEx.getAttachType(attachTypeName);
		attachtype.registerType();
		
		if (folderName == null || folderName.length()==0)
			folderName = "Исходящие/В редакции";
	}


	/**
	 * Walks the org's signature key levels and keeps each level's key whose algorithm name is
	 * accepted; level order is kept and there is one entry per level.
	 */
	protected List getSignKeys(ExternalOrg externalOrg) throws Exception{
		List keys = new ArrayList();
		List levels = SignKeyLevel.getListByOrg(externalOrg);
		Iterator it = levels.iterator();
		while (it.hasNext()){
			SignKeyLevel keyLevel = (SignKeyLevel)it.next();
			SignKey key = keyLevel.getKey();
			Msg.message(Msg.DIAGNOSTIC, " signKey - " + key);
			String algName = key.getSignAlgorithm().getAlgName();
			if (isSignKeyAcceptable(algName)) {
				Msg.message(Msg.DIAGNOSTIC, " signKeyAcceptable - " + algName);
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Keeps the org's crypto keys whose algorithm name appears in cipherAlgorithms, in the org's
	 * list order.
	 */
	protected List getCryptoKeys(ExternalOrg externalOrg) throws Exception{
		List keys = new ArrayList();
		List cryptoKeys = externalOrg.getCryptoKeyList();
		Iterator it = cryptoKeys.iterator();
		while (it.hasNext()){
			CryptoKey key = (CryptoKey)it.next();
			Msg.message(Msg.DIAGNOSTIC, " cryptoKey - " + key);
			String algName = key.getCryptoAlgorithm().getAlgName();
			if (isCipherKeyAcceptable(algName)) {
				Msg.message(Msg.DIAGNOSTIC, " cryptoKeyAcceptable - " + algName);
				keys.add(key);
			}
		}
		return keys;

	}

	/**
	 * Builds one document of docTypeName owned by org, moves it to the folderName subfolder only
	 * when that folder is found, attaches the keys file plus attachFiles, saves it, and then sets
	 * a single destination.
	 */
	protected Doc createDoc(ExternalOrg externalOrg, File keysFile)
			throws Exception{
		DocType docType = DocType.getDocTypeBySystemName(docTypeName);
		if (docType==null)
			throw new Exception("Неизвестный тип документа - " + docTypeName);
		Doc upgradeDoc = DocumentFactory.getInstance().createDocument(docType);
		Msg.message(Msg.DIAGNOSTIC, " upgradeDoc created!");
		upgradeDoc.setOrg(org);
		Msg.message(Msg.DIAGNOSTIC, " set org= " + org);
		Folder folder = org.getRootFolder().getSubFolder(folderName);
		if (folder != null){
			upgradeDoc.setFolder(folder);
			Msg.message(Msg.DIAGNOSTIC, " set folder= " + folder);
		}
			
		// добавим вложения в документ
		createAttaches(keysFile, upgradeDoc);
		upgradeDoc.save();
		Msg.message(Msg.DIAGNOSTIC, " upgradeDoc saved! ");

		// Задаем адресата
		List addrList = new ArrayList();
		addrList.add(new DocDestination(externalOrg));
		upgradeDoc.setDestinations(addrList);
		
		Msg.message(Msg.DIAGNOSTIC, " upgradeDoc setDestinations done! ");
		return upgradeDoc;
	}
	
	/**
	 * Для устаревшего клиента создаётся отдельный документ на каждый
	 * файл из attachLegacyFiles и ещё один на файл ключей; тогда возвращается null.
	 * @param keysFile файл открытых ключей
	 * @return созданный документ или null для устаревшего клиента
	 */
	protected Doc createDoc(ExternalOrg externalOrg, File keysFile, boolean isLegacy) throws Exception{
		
		// One destination list is shared by every document created in this call.
		List addrList = new ArrayList();
		addrList.add( new DocDestination(externalOrg) );
		
		// The main type is looked up and checked even on the legacy path, so an unknown docType
		// fails here before the legacy type is used.
		DocType docType = DocType.getDocTypeBySystemName( docTypeName );
		Folder folder = org.getRootFolder().getSubFolder( folderName );
		if (docType==null)
			throw new Exception("Неизвестный тип документа - " + docTypeName);

		if( !isLegacy ){
			Doc upgradeDoc = DocumentFactory.getInstance().createDocument( docType );
			Msg.message( Msg.DIAGNOSTIC, " upgradeDoc created!" );
			upgradeDoc.setOrg( org );
			Msg.message( Msg.DIAGNOSTIC, " set org= " + org );
			if (folder != null){
				upgradeDoc.setFolder( folder );
				Msg.message(Msg.DIAGNOSTIC, " set folder= " + folder);
			}				
			
			List attList = new ArrayList();
			
			DocAttach docAttach = getAttach(keysFile,true);
			Msg.message(Msg.DIAGNOSTIC, " set attach= " + keysFile);
			docAttach.getData().setParamFromText("Comment", "Открытые ключи");
			attList.add( docAttach );
			
			for( Iterator it= attachFiles.iterator(); it.hasNext(); ){
				String fileName = (String)it.next();
				Msg.message(Msg.DIAGNOSTIC, " set attach= " + fileName);
				attList.add( getAttach(new File(fileName),false) );
			}//for
			
			upgradeDoc.getContent().setAttachList( attList );
			upgradeDoc.save();
			Msg.message(Msg.DIAGNOSTIC, " upgradeDoc saved! ");
			upgradeDoc.setDestinations( addrList );
			Msg.message(Msg.DIAGNOSTIC, " upgradeDoc setDestinations done! ");
			return upgradeDoc;
		}else{
			// Legacy documents use docLegacyTypeName instead, which init does not default.
			docType = DocType.getDocTypeBySystemName( docLegacyTypeName );
			
			// обычные файлы-вложения, каждый отдельным документом
			for( Iterator it= attachLegacyFiles.iterator(); it.hasNext(); ){
				// A fresh list per document keeps each legacy document to its one file.
				List attList = new ArrayList();
				String fileName = (String)it.next();
				Doc upgradeDoc = DocumentFactory.getInstance().createDocument( docType );
				Msg.message( Msg.DIAGNOSTIC, " upgradeDoc created!" );
				upgradeDoc.setOrg( org );
				if( folder != null ){
					upgradeDoc.setFolder( folder );
					Msg.message(Msg.DIAGNOSTIC, " set folder= " + folder);
				}				
				Msg.message(Msg.DIAGNOSTIC, " set org= " + org );
				attList.add( getAttach( new File(fileName), false ) );
				Msg.message(Msg.DIAGNOSTIC, " set attach= " + fileName);
		
				upgradeDoc.getContent().setAttachList( attList );
				upgradeDoc.save();
				Msg.message(Msg.DIAGNOSTIC, " upgradeDoc saved! ");
				upgradeDoc.setDestinations( addrList );
				Msg.message(Msg.DIAGNOSTIC, " upgradeDoc setDestinations done! ");
			}//for
			
			// файл открытых ключей отдельным документом
			List attList= new ArrayList();			
			// The keys attachment is built before the document, with removeSource true as on the
			// non-legacy path.
			DocAttach docAttach = getAttach( keysFile, true );
			
			Doc upgradeDoc = DocumentFactory.getInstance().createDocument(docType);
			Msg.message(Msg.DIAGNOSTIC, " upgradeDoc created!");
			if (folder != null){
				upgradeDoc.setFolder(folder);
				Msg.message(Msg.DIAGNOSTIC, " set folder= " + folder);
			}				
			upgradeDoc.setOrg(org);
			Msg.message(Msg.DIAGNOSTIC, " set org= " + org);

			docAttach.getData().setParamFromText("Comment", "Открытые ключи");
			attList.add( docAttach );
			
			upgradeDoc.getContent().setAttachList( attList );
			Msg.message(Msg.DIAGNOSTIC, " set attach= " + keysFile);
			upgradeDoc.save();
			Msg.message(Msg.DIAGNOSTIC, " upgradeDoc saved! ");
			upgradeDoc.setDestinations( addrList );
			Msg.message(Msg.DIAGNOSTIC, " upgradeDoc setDestinations done! ");
		}//if else
		
		// The legacy path always ends here, so callers get no handle to the documents it saved.
		return null;
	}//createDoc

	/**
	 * Keys file first, marked with the Comment "Открытые ключи", then attachFiles in configuration
	 * order; setAttachList replaces the document's existing list.
	 */
	private void createAttaches(File keysFile, Doc upgradeDoc)
		throws Exception{
		List attList = new ArrayList();
		DocAttach docAttach = getAttach(keysFile,true);
		Msg.message(Msg.DIAGNOSTIC, " set attach= " + keysFile);
		docAttach.getData().setParamFromText("Comment", "Открытые ключи");
		attList.add( docAttach );
		for (Iterator it = attachFiles.iterator();it.hasNext();){
			String fileName = (String)it.next();
			Msg.message(Msg.DIAGNOSTIC, " set attach= " + fileName);
			attList.add( getAttach(new File(fileName),false) );
		}
		upgradeDoc.getContent().setAttachList( attList );
	}


	/**
	 * Wraps the file with the registered attach type and records its bare name, without
	 * directories, as the FileName parameter; removeSource is true only for the keys file.
	 */
	private DocAttach getAttach(File file, boolean removeSource) throws Exception {
		AttachData attachdata = new AttachData(attachtype, file, null, removeSource);
		attachdata.setParamFromText("FileName", file.getName());
		return attachtype.createAttach(attachdata);
	}

	public boolean isSignKeyAcceptable( String algName )
	{		
		// Matching uses List.contains, so names must equal a configured name exactly, including
		// case.
		return signAlgorithms.contains( algName );
	}

	public boolean isCipherKeyAcceptable( String algName )
	{		
		return cipherAlgorithms.contains( algName );
	}

	public void setName( String _name )
	{
		Msg.message( Msg.DIAGNOSTIC, " setName= "+_name );
		name= _name;
	}

	public void setLocalOrg( LocalOrg lOrg )
	{
		org= lOrg;
	}

	public void setParameters( Map params )
	{
		parameters= params;
	}

	/**
	 * Creates an empty map on first use when neither init nor setParameters has set one.
	 */
	public Map getParameters()
	{
		if( parameters==null )
			parameters= new HashMap();
		return parameters;
	}
	
	public String toString() {
		return name;
	}
	
	/**
	 * Exporters are equal when their configured names are equal, whatever their subclass.
	 */
	public boolean equals( Object obj )
	{
		if( obj==null )
			return false;
		if( !(obj instanceof AbstractKeyExport) )
			return false;
		return name.equals( ((AbstractKeyExport)obj).name );
	}
}
