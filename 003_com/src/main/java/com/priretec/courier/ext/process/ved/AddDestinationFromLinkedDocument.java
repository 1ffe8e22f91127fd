/*
 * Adds destinations to a document by looking them up in a dictionary table. Each Data entry comes
 * from an "add" element of the route script or from addData. It names a link type, a document
 * type, a table, an output column and a map from table columns to document fields. For each entry
 * the code finds the first linked document, either a father or a child, and reads the mapped field
 * values from whichever document is the source. It then extracts the matching table rows and adds
 * their non-empty output-column values as destinations of the target document. The process result
 * is true when at least one entry found a linked document.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.ext.oapi.ContainerDestinations;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Link;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.xml.DOMTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Добавляет маршрут из связанного документа.
 * Ищется перечень адресатов в связанном с текущим документе различными связями.
 * Перечень адресатов загружается в текущий документ.
 */
public class AddDestinationFromLinkedDocument extends AbstractDocumentProcess implements IRuleProcess  {
	/**
	 * Holds the entries in insertion order. It stays null until init or addData adds one, and
	 * execute treats null as no entries.
	 */
	private Collection<Data>	dataCollection;
	
	@Override
	public void init(RouteScript script) throws Exception {
		// Without a script file nothing is configured, so a later execute reports false unless
		// entries were added through addData.
		if(script.isFileExists()){
			Element xRoot = DOMTools.createDocument(false, script.getFile()).getDocumentElement();
			initXML(xRoot);
		}
	}

	@Override
	public void execute(Document document) throws Exception {
		boolean result = false;
		if(dataCollection!=null){
			Iterator<Data>		it = dataCollection.iterator();
			while (it.hasNext()) {
				Data data = it.next();
				// invoke is written before ||, so every entry is processed even after one has
				// succeeded; with the operands swapped the remaining entries would be skipped once
				// result became true.
				result = invoke(document, data)||result;
			}
		}
		setResult(result);
	}

	/**
	 * Data is an inner, non-static class, so creating one needs an instance of this process; this
	 * method supplies it.
	 */
	public Data createData(){
		return new Data();
	}
	
	public void addData(Data data){
		if(dataCollection==null){
			dataCollection = new ArrayList<Data>();
		}
		dataCollection.add(data);
	}	
	
	/**
	 * Returns the document on the other side of the first matching link, or null when none
	 * matches. With father set, getFathers is used and the father side returned; otherwise
	 * getChilds and the child side. Any further matching links are ignored.
	 */
	private Document findLinkDocument(Document thisDocument, String linkType, String docType, boolean father)throws InternalErrorException{
		// getAttribute returns an empty string for an absent XML attribute, so an empty value is
		// turned into null and both cases reach getFathers or getChilds the same way.
		if(linkType!=null && linkType.length()==0){
			linkType = null;
		}
		if(docType!=null && docType.length()==0){
			docType = null;
		}
		List<Link>		links = father?thisDocument.getContent().getLinks().getFathers(linkType, docType):thisDocument.getContent().getLinks().getChilds(linkType, docType);
		if(links==null || links.isEmpty()){
			return null;
		}
		Link	link = links.get(0);
		return father?link.getFather():link.getChild();
	}
	
	/**
	 * Maps each field name to its string value in source; a name listed twice yields a single
	 * entry.
	 */
	private Map<String, String> loadDataFromDocument(Document source, Collection<String> fields)throws Exception{
		Map<String, String>		result = new HashMap<String, String>();
		Iterator<String>		it = fields.iterator();
		while (it.hasNext()) {
			String name = it.next();
			String value = source.field(name).getStringValue();
			result.put(name, value);
		}
		return result;
	}
	
	private Table getTableByName(String tableName){
		return DictRegistry.getInstance().getTableByName(tableName);
	}

	/**
	 * Builds one cell per map entry. The key names the table column and the value names the
	 * document field whose loaded value fills the cell. For example, {"C" -> "f"} with fieldValue
	 * {"f" -> "42"} gives a cell for column C holding "42".
	 */
	private ExtractCondition createCondition(Table table, Map<String, String> dictionaryToField, Map<String, String> fieldValue){
		List<TableCell>	cells = new ArrayList<TableCell>();
		Iterator<Map.Entry<String, String>> it = dictionaryToField.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String columnName = entry.getKey();
			String fieldName = entry.getValue();
			String value = fieldValue.get(fieldName);
			TableColumn column = table.getColumnByName(columnName);
			TableCell cell = new TableCell(column, value);
			cells.add(cell);
		}
		return new ExtractCondition(cells, true);
	}

	/**
	 * Only the fields named as map values are read from the document, and the extraction then runs
	 * against the named registry table.
	 */
	private Extraction search(String tableName, Map<String, String> dictionaryToField, Document source)throws Exception{
		Collection<String> fieldNames = dictionaryToField.values();
		Map<String, String> fieldValues = loadDataFromDocument(source, fieldNames);
		Table table = getTableByName(tableName);
		ExtractCondition condition = createCondition(table, dictionaryToField, fieldValues);
		return ExtractionFactory.getInstance().extract(table, condition);
	}
	
	private Collection<String> loadDestinationNames(Document source, Data data)throws Exception{
		// A missing searchColumns map is replaced by an empty one, so the condition is built with
		// no cells.
		Map<String, String> 	dictionaryToField = data.searchColumns!=null?data.searchColumns:new HashMap<String, String>();
		String tableName = data.tableName;
		String columnName = data.outColumn;
		Extraction			extraction = search(tableName, dictionaryToField, source);
		Collection<String>	result = new ArrayList<String>();
		// The extraction is reloaded before rows are read and closed in finally, so it is released
		// even when reading a row throws. A failure inside search happens before the try and never
		// reaches close.
		try {
			extraction.reload();
			int size = extraction.getRowCount();
			for (int index = 0; index < size; index++) {
				TableRecord record = extraction.getRowAt(index);
				String value = record.getCell(columnName).getValueAsString();
				// Null or empty cell values are skipped, so blank rows add no destination.
				// Duplicate values are kept, and each one is passed to add.
				if(value!=null && value.length() > 0){
					result.add(value);
				}
			}
		}finally {
			extraction.close();
		}
		return result;
	}
	
	/**
	 * curent receives the destinations; source only supplies the values used in the search.
	 */
	private void addDestinations(Document curent, Document source, Data data)throws Exception{
		Collection<String>		orgs = loadDestinationNames(source, data);
		ContainerDestinations	destinations = curent.getDestinations();
		Iterator<String>		it = orgs.iterator();
		while (it.hasNext()) {
			String orgName = it.next();
			// An InternalErrorException from add is swallowed for that name only, so one rejected
			// name does not stop the rest; any other exception still propagates.
			try {
				destinations.add(orgName);
			} catch (InternalErrorException ignore) {
				//ошибку, если есть, sys() не выводим
			}
		}
	}
	
	/**
	 * With addToCurrentDocument set, the father of the current document supplies the search values
	 * and the current document gets the destinations. Otherwise the first child gets destinations
	 * computed from the current document's fields. Returns false only when no linked document
	 * exists; true does not mean a destination was actually added.
	 */
	private boolean invoke(Document document, Data data)throws Exception{
		if(data.addToCurrentDocument){
			Document linkDocument = findLinkDocument(document, data.linkType, data.documentType, true);
			if(linkDocument==null){
				return false;
			}
			addDestinations(document, linkDocument, data);
		}else{
			Document linkDocument = findLinkDocument(document, data.linkType, data.documentType, false);
			if(linkDocument==null){
				return false;
			}
			addDestinations(linkDocument, document, data);
		}
		return true;
	}
	
	private void initXML(Element xRoot){
		// getElementsByTagName finds "add" elements at any depth under the root, and each one
		// becomes a separate Data entry.
		NodeList	xList = xRoot.getElementsByTagName("add");
		for (int i = 0, size = xList.getLength(); i < size; i++) {
			Element xNode = (Element)xList.item(i);
			Data	data = createData();
			data.documentType = xNode.getAttribute("doc");
			data.linkType = xNode.getAttribute("link");
			data.tableName = xNode.getAttribute("dict");
			data.outColumn = xNode.getAttribute("column");
			String flag = xNode.getAttribute("addToCurrent");
			// Only "false", ignoring case, turns the flag off; an absent attribute yields "" and
			// keeps it true.
			data.addToCurrentDocument = !"false".equalsIgnoreCase(flag);
			data.searchColumns = new HashMap<String, String>(); 
			// Nested "field" elements give column-to-field pairs, and a repeated dict attribute
			// overwrites the earlier pair.
			NodeList xChilds = xNode.getElementsByTagName("field"); 
			for (int indexChild = 0, countChild = xChilds.getLength(); indexChild < countChild; indexChild++) {
				Element xChild = (Element)xChilds.item(indexChild);
				String column = xChild.getAttribute("dict");
				String field = xChild.getAttribute("doc");
				data.searchColumns.put(column, field);
			}
			addData(data);
		}
	}
	
	/**
	 * Settings for one lookup. The outer class reads the package-private fields directly, and the
	 * getters and setters expose the same fields.
	 */
	public class Data{
		String			documentType;
		String			linkType;
		String			tableName;
		String			outColumn;
		/**
		 * Defaults to true, which matches initXML when the addToCurrent attribute is absent.
		 */
		boolean			addToCurrentDocument = true;
		/**
		 * Keys are dictionary column names and values are document field names. It may be null,
		 * which loadDestinationNames treats as an empty map.
		 */
		Map<String, String>		searchColumns;
		
		/**
		 * @return the documentType
		 */
		public String getDocumentType() {
			return documentType;
		}
		/**
		 * @param documentType the documentType to set
		 */
		public void setDocumentType(String documentType) {
			this.documentType = documentType;
		}
		/**
		 * @return the linkType
		 */
		public String getLinkType() {
			return linkType;
		}
		/**
		 * @param linkType the linkType to set
		 */
		public void setLinkType(String linkType) {
			this.linkType = linkType;
		}
		/**
		 * @return the tableName
		 */
		public String getTableName() {
			return tableName;
		}
		/**
		 * @param tableName the tableName to set
		 */
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}
		/**
		 * @return the outColumn
		 */
		public String getOutColumn() {
			return outColumn;
		}
		/**
		 * @param outColumn the outColumn to set
		 */
		public void setOutColumn(String outColumn) {
			this.outColumn = outColumn;
		}
		/**
		 * @return the addToCurrentDocument
		 */
		public boolean isAddToCurrentDocument() {
			return addToCurrentDocument;
		}
		/**
		 * @param addToCurrentDocument the addToCurrentDocument to set
		 */
		public void setAddToCurrentDocument(boolean addToCurrentDocument) {
			this.addToCurrentDocument = addToCurrentDocument;
		}
		/**
		 * @return the searchColumns
		 */
		public Map<String, String> getSearchColumns() {
			return searchColumns;
		}
		/**
		 * @param searchColumns the searchColumns to set
		 */
		public void setSearchColumns(Map<String, String> searchColumns) {
			this.searchColumns = searchColumns;
		}
	}
}
