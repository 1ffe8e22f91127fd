/*
 * Checks the document against a dictionary, but only when a trigger condition holds. The trigger
 * compares the trimmed value of docfield with the delimiter-separated tokens of "text". If it
 * holds, each keyfields pair links a document field to a dictionary column, and rows of the "qref"
 * dictionary are extracted by those key values. The document fails, reporting the "field"
 * attribute, when no row is found. It also fails when "fields" pairs are configured and no pair
 * matches in any returned row. init must run before checkDoc to fill the field lists.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckRelDictWithTermMNS extends AbstractCheckProc {

	public String docField;
	public String text;
	public String conditions;
	public String delimiter;
	public String checkDocField;
	public String dataName = "";
	public boolean exactSearch;
	public List<String> docFields; 
	public List<String> dictFields; 
	public List<String> keydictFields; 
	public List<String> keydocFields;
	
	public CheckRelDictWithTermMNS() {
		super("Проверка по справочнику  с учетом заданного условия");
	}
	
	public void init(Element xnode){
		super.init(xnode);

		// The lists are recreated on every init, so a repeated init does not accumulate pairs.
		dictFields = new ArrayList<String>(1);
		docFields = new ArrayList<String>(1);
		keydictFields = new ArrayList<String>(1);
		keydocFields = new ArrayList<String>(1);

		checkDocField = xnode.getAttribute("field");
		dataName = xnode.getAttribute("qref");
		docField = xnode.getAttribute("docfield");
		text     = xnode.getAttribute("text");
		conditions = xnode.getAttribute("conditions") == null ? "=" : xnode.getAttribute("conditions");
		// An empty "delimiter" attribute falls back to a comma.
		delimiter = xnode.getAttribute("delimiter").length() != 0 ? xnode.getAttribute("delimiter") : ",";
		exactSearch = xnode.getAttribute("exactSearch").equals("true");
		// getElementsByTagName finds matching descendants at any depth in document order. Position
		// i pairs keydocFields with keydictFields.
		NodeList xlist = xnode.getElementsByTagName("keyfields");

		int n = xlist.getLength();
		for(int i = 0; i < n; i++){
			Element xf = (Element)xlist.item(i);
			keydocFields.add(xf.getAttribute("doc"));
			// Dictionary column names are upper-cased before lookup, while document field names
			// keep their case.
			keydictFields.add(xf.getAttribute("dict").toUpperCase());
		}
		// Добавленне дополнительных проверок
		xlist = xnode.getElementsByTagName("fields");
		n = xlist.getLength();
		for(int i = 0; i < n; i++){
			Element xf = (Element)xlist.item(i);
			docFields.add(xf.getAttribute("doc"));
			dictFields.add(xf.getAttribute("dict").toUpperCase());
		}
		
	}
		
	public void checkDoc(DocContent dc) throws ECheckFailed {
		
		List<TableCell> cells = new ArrayList<TableCell>(1);

		DictRegistry dr = DictRegistry.getInstance();
		Table dictName = dr.getTableByName(dataName);

		ExtractionFactory ef = new ExtractionFactory();
		// ec is built over the still-empty cells list, which the key loop below fills.
		ExtractCondition ec = new ExtractCondition(cells, exactSearch);
		
		Extraction ex = null;
		
		// StringTokenizer treats every character of delimiter as a separator and skips empty
		// tokens. For example, "1,,3" yields "1" and "3".
		StringTokenizer st = new StringTokenizer(text,delimiter);
		String currenttext;
		
		// The starting value is true for "!" and false otherwise, and a matching token flips it.
		boolean check = conditions.equals("!");
		while (st.hasMoreElements()) {
			currenttext=(String) st.nextElement();
			String docvalue = dc.getField(docField).getValue().trim();

			// With "!", the value must differ from every token: a doc value of "1" against text
			// "1,3" does not meet the condition. Otherwise the value must equal at least one
			// token, after trimming.
			if (conditions.equals("!")){
				if (docvalue.equals(currenttext.trim())) {
					check = false;
				};				
			}
			else{
				if (docvalue.equals(currenttext.trim())) {
					check = true;
				};				
			}
		}
		// Returning without calling fail means the check passes when the trigger does not hold.
		if (!check) {
			return;
		};
		
		if(dictName == null){
			// error throws, so a missing dictionary stops the check before the column lookups.
			error("Неизвестный справочник:"+dataName);
		}
		
		for(int i = 0; i < keydictFields.size(); i++){
			TableColumn column = dictName.getColumnByName(keydictFields.get(i));
	    	if(column == null){
	    		error("Неизвестное имя столбца: " 
	    			+ keydictFields.get(i) 
	    			+ " в таблице: "
	    			+ dictName.toString()
	    		);
	    	}
	    	
	    	if(!dc.getFields().have(keydocFields.get(i))){
	    		error("Неизвестное поле документа: "
	    			+ keydocFields.get(i)
	    		);
	    	}
	    	
	    	// A null document value is matched as an empty string.
	    	String docField = dc.getField(keydocFields.get(i)).getValue();
	    	if(docField == null){
	    		docField = "";
	    	}
	    	
	    	TableCell cell = new TableCell(
	    		column,
				docField
	    	);
	    	
			// Appends to the same list that ec was constructed with.
			cells.add(cell);
		}

		try{
			try{
				ex = ef.extract(dictName, ec);
	    		ex.reload();
	    		// When no "fields" pairs are configured, rez starts true and any returned row is
	    		// enough.
	    		boolean rez = dictFields.isEmpty();

	    		// Проверка по дополнительным полям
	    		
	    		if(ex.getRowCount() != 0){
					for(int i = 0; i < ex.getRowCount(); i++){
						TableRecord tr = ex.getRowAt(i);

						for (int j = 0; j < dictFields.size(); j++){
							// The comparison ignores case, so a dictionary "ABC" matches a
							// document "abc". A single matching pair in any row sets rez.
							if (((String)tr.getCell(dictFields.get(j)).getValue()).equalsIgnoreCase(dc.getField(docFields.get(j)).getValue())){
								rez = true;
							}
						}
					}
					
					if (!rez){
						fail(dc, checkDocField);				
					}
				}else{
					fail(dc, checkDocField);				
				}
				
			}finally{
				if (ex != null) {
					ex.close();
				}
			}	    	
		}catch(Exception e){
			// Any failure inside, including a null cell value, is rethrown as ECheckFailed with
			// the original exception kept as its cause.
			throw (ECheckFailed)new ECheckFailed(e.getMessage()).initCause(e);
		}
	}
	
	private void error(String err) throws ECheckFailed{
		throw new ECheckFailed(err);
	}

}
