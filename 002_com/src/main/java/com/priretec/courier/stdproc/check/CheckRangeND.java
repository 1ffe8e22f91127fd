/*
 * Checks that a number in the document falls inside a range taken from a dictionary. The
 * dictionary is the table named by the "qref" attribute, and rows are matched where column
 * keydictfield holds the value of document field keydocfield, exactly or not per exactSearch. The
 * first matching row supplies begindictfield and enddictfield as inclusive integer bounds, and
 * checkfield must lie between them. Failures report "begin...end", or "0...0" when nothing
 * matches.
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
import com.priretec.ui.MsgBox;

import java.util.Arrays;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class CheckRangeND extends AbstractCheckProc{
	public String checkfield;
	public String keydictfield;
	public String keydocfield;
	public String dictName;
	public String begindictfield;
	public String enddictfield;
	public boolean exactSearch = false;
	
	public CheckRangeND() {
		super("Проверка номера на вхождение в допустимый диапазон");
	}
	
	public void init(Element xnode){
		super.init(xnode);
		
		// An absent attribute reads as an empty string, so exactSearch is true only for the
		// literal "true".
		exactSearch = xnode.getAttribute("exactSearch").equals("true");
		checkfield = xnode.getAttribute("checkfield");
		keydictfield = xnode.getAttribute("keydictfield");
		keydocfield = xnode.getAttribute("keydocfield");
		dictName = xnode.getAttribute("qref");
		begindictfield = xnode.getAttribute("begindictfield");
		enddictfield = xnode.getAttribute("enddictfield");
	}
	
	public void checkDoc(DocContent dc) throws ECheckFailed {
		DictRegistry dr = DictRegistry.getInstance();

		Table table = dr.getTableByName(dictName);
		ExtractCondition ec = getSearchCondition(dc, table);
		// An empty condition and a lookup with no rows both report the range as "0...0".
		if(ec.isEmpty()){
			fail(dc, "0...0");
		}
		try{
			Extraction extr = ExtractionFactory.getInstance()
				.extract(table, ec);
			try{
				extr.reload();
				int n = extr.getRowCount();
				if(n == 0){
					fail(dc, "0...0");
				}
				// Only the first returned row is used when several match.
				TableRecord tr = extr.getRowAt(0);
				// All three values are parsed as int. Non-numeric text throws
				// NumberFormatException, which the outer catch turns into ECheckFailed.
				int begin = Integer.parseInt((String)tr.getCell(begindictfield).getValue());
				int end = Integer.parseInt((String)tr.getCell(enddictfield).getValue());
				int nd = Integer.parseInt(dc.getField(checkfield).getValue());
				// With begin=100 and end=199, nd=150 passes, while nd=200 fails with "100...199".
				// Both bounds are inclusive.
				if(	nd < begin ||
					nd > end 
				){
					fail(
						dc, 
						new StringBuilder(Integer.toString(begin))
							.append("...")
							.append(Integer.toString(end))
							.toString()
					);					
				}
			}finally{
				extr.close();
			}
		}catch(Exception e){
			// Only the message is carried over and the original exception is not attached as the
			// cause.
			throw new ECheckFailed(e.getMessage());
		}
	}
	
	/**
	 * Builds a one-cell condition. An unknown column or an empty document value shows an error box
	 * and logs it, but the condition is still built and returned.
	 */
	protected ExtractCondition getSearchCondition(DocContent dc, Table table){
		TableColumn column = table.getColumnByName(keydictfield);
    	if(column == null){
    		String msg = "Неизвестное имя столбца " + keydictfield;
			MsgBox.showErrorMessage(msg);
			Log.error(msg);
    	}

    	String fieldValue = dc.getField(keydocfield).getValue();
    	if(fieldValue.equals("")){
    		String msg = "Не заполнено поле " + keydocfield;
			MsgBox.showErrorMessage(msg);
			Log.error(msg);
    	}
		return new ExtractCondition(
			Arrays.<TableCell>asList(
				new TableCell(
					column,
					fieldValue
				)
			),
			exactSearch
		);
	}
}
