/*
 * Turns SAX events from the configuration document into Config entries, handling only elements in
 * the configured schema namespace. Boolean flags record whether parsing is inside the default
 * alias section, an organization's alias section or a process, and they decide what a nested
 * element means. Folder elements become aliases that are added at once. A process element starts a
 * ProcessImpl whose move elements fill its slots, and the process is added to Config only at its
 * end tag. Character data collects in a buffer that every end tag clears, and this is how script
 * text reaches the latest move step.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.process.consolidation.config.Config;
import com.priretec.courier.ext.process.consolidation.config.IFolderAliase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.clf.Log;

class ReaderHandler extends DefaultHandler implements XMLNames{
	/** логгер */    
	private Log logger = Log.getLogger(this.getClass().getName());
	/** схема, использумая для описания конфигурации */ 
	private String uriSchema;
	/**
	 * Namespace of the alias kind attribute xsi:type; findIndex matches it by exact URI only.
	 */
	private String uriXMLSchemaInstance = "http://www.w3.org/2001/XMLSchema-instance"; 
	/** объект конфигурации */
	private Config config;
	/** фабрика для создания объектов конфигурации */ 
	private ConfigFactory factory = new ConfigFactory();
	
	/** буфер для считываемых символов */
	private StringBuffer text = new StringBuffer();
	
	/** признак чтения описания алиасов по-умолчанию */
	private boolean readDefaultAliase;
	
	/** признак чтения описания алиасов для организации */
	private boolean readAliaseByOrg;
	
	/** признак чтения описания процесса */
	private boolean readProcess;
	
	/** наименование организации (аргумент для создания алиаса папки при чтении описания алиаса папки для организации */
	private String orgSystemName;
	
	/** описание обрабатываемого процесса */
	private ProcessImpl process;
	
	/** описание этапа перемещения в процессе */
	private MoveProcessImpl moveProcess;
	
	/**
	 * создать экземпляр считывателя конфигурации
	 * @param uri - url схемы, используемой в описании конфигурации
	 * @param config - объект конфигурации
	 */
	public ReaderHandler(String uri, Config config){
		uriSchema = uri;
		this.config = config;
	}

	/**
	 * обработка элемента описания конфиграции
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ( logger.isDebugEnabled() ){
			logger.finest("startElement name=" + localName + " uri=" + uri);
			for(int i=0; i<attributes.getLength(); i++){
				String a_lName = attributes.getLocalName(i);
				String a_uri = attributes.getURI(i);
				String a_val = attributes.getValue(i);
				String a_qName = attributes.getQName(i); 
				logger.finest("\t(" + i + ") localName=" + a_lName + " qName=" + a_qName + " uri=" + a_uri + "\n\tvalue=" + a_val);
			}
		}
		// Elements in any other namespace are skipped here, but elements nested inside them that
		// are in the schema namespace are still handled.
		if ( ! isFiltered(uri) ){
			return;
		}
		
		if (TAG_DEFAULTALIACES.equals(localName) ){ 
			readDefaultAliase = true;
			
		} else if (TAG_ALIASESBYORG.equals(localName)){
			// If the org attribute is absent, the index is -1 and SAX getValue returns null, so
			// aliases in this section are filed under a null organization key.
			int index = findIndex(attributes, uriSchema, ATTR_ALIASESBYORG_ORG);
			orgSystemName = attributes.getValue(index);
			readAliaseByOrg = true;
			
		} else if (TAG_FOLDERALIASE.equals(localName) && (readAliaseByOrg || readDefaultAliase)){
			createFolderAliase(attributes);
			
		} else if ( TAG_PROCESS.equals(localName)){
			// A process element without a non-empty name gives null and does not turn readProcess
			// on.
			process = createProcess(attributes);
			if (process != null){
				readProcess = true;
			}
		} else if (readProcess){
			if ( TAG_MOVE_CURRENT.equals(localName)){
				moveProcess = createMoveProcess(attributes);
				process.setMoveCurrent(moveProcess);
			}
			else if ( TAG_MOVE_COPY.equals(localName)) {
				moveProcess = createMoveProcess(attributes);
				process.setMoveCopy(moveProcess);
			}
			else if ( TAG_MOVE_OLD.equals(localName)) {
				moveProcess = createMoveProcess(attributes);
				process.setMoveOld(moveProcess);
			}
			else if ( TAG_MOVE_SPECIFICATION_CURENT.equalsIgnoreCase(localName)) {
				moveProcess = createMoveProcess(attributes);
				process.setMoveSpecificationByCurrent(moveProcess);
			}
			else if ( TAG_MOVE_SPECIFICATION_COPY.equalsIgnoreCase(localName)) {
				moveProcess = createMoveProcess(attributes);
				process.setMoveSpecificationByCopy(moveProcess);
			}
			else if ( TAG_MOVE_SPECIFICATION_OLD.equalsIgnoreCase(localName)) {
				moveProcess = createMoveProcess(attributes);
				process.setMoveSpecificationByOld(moveProcess);
			}
		}
	}

	/**
	 * завершение обработки элемента описания
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ( logger.isDebugEnabled() ){
			logger.finest("endElement name=" + localName + " uri=" + uri);
		}
		if ( isFiltered(uri)){
			if ( TAG_DEFAULTALIACES.equals(localName) ){ 
				readDefaultAliase = false;
				
			} else if (TAG_ALIASESBYORG.equals(localName)){
				readAliaseByOrg = false;
				orgSystemName = null;
				
			} else if (readProcess){
				// The process is registered only here; clearing process and moveProcess stops a
				// later script from attaching to one of its steps.
				if ( TAG_PROCESS.equals(localName)){
					readProcess = false;
					config.addProcess(process);
					process = null;
					moveProcess = null;
				} else if ( TAG_SCRIPT.equals(localName) && moveProcess != null){
					// The buffer holds everything since the previous end tag, including whitespace
					// before the script start tag. Example: a newline and tabs followed by "a();"
					// give "a();" after trimming.
					String script = new String (text).trim();
					moveProcess.setScript(script);
				}
			}
		}
		// The buffer is cleared at every end tag, in any namespace, so text from one element does
		// not carry into the next script.
		text.setLength(0);
	}

	private boolean isFiltered(String uri) {
		return uriSchema.equals(uri);
	}

	/**
	 * SAX may deliver one text node in several chunks, so each chunk is appended.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(new String(ch, start, length));
	}

	/**
	 * Создать алиас папки 
	 * @param attributes - параметры, описывающие алиас папки
	 */
	private void createFolderAliase(Attributes attributes) {
		// Example: folder with xsi:type="FolderPath", aliase="a" and folderPath="x/y" gives a path
		// alias "a". A missing type or aliase attribute, or an unknown type value, creates
		// nothing.
		int indexType = findIndex(attributes, uriXMLSchemaInstance, ATTR_FOLDERALISE_CLASS);
		int indexAliase = findIndex(attributes, uriSchema, ATTR_FOLDERALISE_ALIASE);
		if (indexType < 0 || indexAliase < 0){
			return;
		}
		String type = attributes.getValue(indexType);
		String aliase = attributes.getValue(indexAliase);
		IFolderAliase folderAliase = null;
		if ( "FolderType".equals(type)){
			int indexFolderType = findIndex(attributes, uriSchema, ATTR_FOLDERALISE_FOLDERTYPE);
			if (indexFolderType >= 0){
				String folderType = attributes.getValue(indexFolderType);
				folderAliase = factory.createFolderAliaseByType(aliase, folderType);
				if (logger.isDebugEnabled()){
					logger.finest("create folder aliase " + aliase + " by type " + folderType);
				}
			}
		} else if ( "FolderPath".equals(type)){
			int indexPath = findIndex(attributes, uriSchema, ATTR_FOLDERALISE_PATH);
			if (indexPath >= 0){
				String path = attributes.getValue(indexPath);
				folderAliase = factory.createFolderAliaseByPath(aliase, path);
				if (logger.isDebugEnabled()){
					logger.finest("create folder aliase " + aliase + " by path " + path);
				}
			}
		}
		// If both section flags are set, as with nested sections, the alias goes to the defaults.
		if (folderAliase != null){
			if (readDefaultAliase){
				config.addFolderAliase(folderAliase);
			} else if (readAliaseByOrg) {
				config.addFolderAliase(folderAliase, orgSystemName);
			}
		}
	}

	private ProcessImpl createProcess(Attributes attributes) {
		int index = findIndex(attributes, uriSchema, ATTR_PROCESS_NAME);
		ProcessImpl result = null;
		if (index >= 0){
			String name = attributes.getValue(index);
			// An empty name attribute is treated like a missing one.
			if (name.length() > 0){
				result = factory.createProcess(name);
				logger.finest("create process " + name);
			}
		}
		if ( result == null){
			logger.finest("no create process");
		}
		return result;
	}

	private MoveProcessImpl createMoveProcess(Attributes attributes) {
		int indexFolderAliase = findIndex(attributes, uriSchema, ATTR_MOVE_FOLDER);
		int indexState = findIndex(attributes, uriSchema, ATTR_MOVE_STATE);
		// Missing attributes give a null alias and state 0, the values MoveProcessImpl reports as
		// unset. A state value that is not a decimal integer throws NumberFormatException out of
		// the parse.
		String aliase = (indexFolderAliase >= 0) ? attributes.getValue(indexFolderAliase) : null;
		int state = (indexState >= 0) ? Integer.parseInt(attributes.getValue(indexState)) : 0; 
		return factory.createMoveProcess(aliase, state);
	}

	/**
	 * идентификация индекса атрибута по uri и  имени
	 * @param attributes -список атрибутов
	 * @param uri - uri схемы аттрибута
	 * @param name - наименование атрибута
	 * @return - индекс атрибута
	 */
	private int findIndex(Attributes attributes, String uri, String name) {
		int result;
		if ( uriSchema.equals(uri) ){
			// иногда парсер возвращает для аттрибута uri равный схеме, а иногда - пустую строку 
			result = attributes.getIndex("", name);
			if ( result < 0 ){
				result = attributes.getIndex(uri, name);
			}
		} else {
			// Attributes in other namespaces, such as xsi:type, are matched by exact URI only.
			result = attributes.getIndex(uri, name);
		}
		logger.finest("findIndex (" + name + ") return " + result);
		// -1 means neither lookup found the attribute, and callers treat that as absent.
		return result;
	}
	
}
