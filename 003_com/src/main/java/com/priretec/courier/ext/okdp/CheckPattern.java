/*
 * Looks up a pattern string in a dictionary table, using key fields read from an XML configuration
 * and from document content. The expected order is: init reads the configuration, initParam and
 * setRow point the key fields at a document and row, find queries the table, and getPattern
 * returns the result. Until init has run, isEnable is false and every step except init does
 * nothing.
 */
package com.priretec.courier.ext.okdp;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckPattern {

	private static final String ATTR_DICT = "dict";
	private static final String ATTR_PATTERN = "pattern";
	private static final String TAG_KEYFIELD = "keyfield";
	
	private Table dict;
	private String dictName;
	/**
	 * Name of the dictionary column whose value becomes the pattern.
	 */
	private String patternField;
	private String pattern;
	protected ContentFieldInfo keyFields;
	
	public void init(Element xNode) {
		
		dictName = xNode.getAttribute(ATTR_DICT);
		
		patternField = xNode.getAttribute(ATTR_PATTERN);
		
		// Every keyfield element under xNode, at any depth, becomes one key field.
		keyFields = initFields(xNode, TAG_KEYFIELD);
	}
	
	private ContentFieldInfo initFields(Element xNode, String tagName) {

		NodeList xList = xNode.getElementsByTagName(tagName);
		
		ContentFieldInfo content = new ContentFieldInfo();
		
		for (int i = 0, n = xList.getLength(); i < n; i++)
			content.addField((Element) xList.item(i));
		
		return content;
	}

	public void initParam(DocContent dc) {
	
		if (! isEnable()) return;
		
		keyFields.setDocContent(dc);
	}
	
	public void setRow(int row) {
		
		if (! isEnable()) return;
		
		keyFields.setRow(row);
	}

	public void find() throws Exception {

		// When disabled, pattern keeps whatever value it had before.
		if (! isEnable()) return;

		openDictionary();
		
		try {
			
			Extraction ext = createExtract();

			try {
				
				ext.reload();
				
				if (ext.getRowCount() > 0) {
					
					// Only the first matching row is used, even if the condition matches several.
					TableRecord record = ext.getRowAt(0);
					TableCell   cell = record.getCell(patternField);
					pattern = cell.getValueAsString();
					
					// A blank value such as "   " is stored as null, the same as when no row
					// matches, so callers only need to test for null.
					if (pattern != null && pattern.trim().length() == 0)
						pattern = null;
				}
				else {
					pattern = null;
				}
			
			}
			finally {
				
				// The extraction is closed before the dictionary, and each close runs even if the
				// step before it throws.
				ext.close();
			}
		
		} 
		finally {
		
			closeDictionary();
		}
	}
	
	public String getPattern() {
		return pattern;
	}
	
	protected void openDictionary() throws Exception {

		// The table is fetched once and cached; closeDictionary does nothing here, so later find
		// calls reuse the same table.
		if (dict == null)
			dict = DictRegistry.getInstance().getTableByName(dictName);
	}
	
	protected void closeDictionary() throws SQLException {
	}

	private Extraction createExtract() throws Exception {

		List<TableCell> cells = new ArrayList<TableCell>();
		Iterator<IFieldInfo> it = keyFields.iterator();
		
		while (it.hasNext()) {
			
			FieldInfo info = (FieldInfo) it.next();
			// Each key field adds one cell that pairs the dictionary column named by getFieldDict
			// with the field's value; together the cells form the extraction condition.
			cells.add(new TableCell(dict.getColumnByName(info.getFieldDict()), info.getValue()));
		}
		
		return ExtractionFactory.getInstance().extract(dict, new ExtractCondition(cells));
	}
	
	private boolean isEnable() {
		return dictName != null && keyFields != null; 
	}
}
