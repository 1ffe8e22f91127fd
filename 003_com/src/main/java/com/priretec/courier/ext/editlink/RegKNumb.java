/*
 * Builds a registry number of the form manager.client.YY.sequence, writes it into the document
 * field named by the source attribute, and records it in the reestr dictionary. invoke stores the
 * action access for later dialogs and calls changeNumber, which asks before replacing a non-empty
 * number. changeNumber then opens the dictionary table and takes the left part from document codes
 * and the next five-digit sequence from the table. Finally it sets the field and inserts the new
 * row, and any exception thrown on the way ends in an error box.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class RegKNumb extends AbstractEditProc {
	 public RegKNumb() {
		super("Реестровый номер");
	 }
	 
	 /**
	  * Set on each invoke and used by changeNumber and setRight as the owner of their dialogs, so
	  * those methods rely on invoke having run first.
	  */
	 private IEditActionAccess acc;
	 private DictionaryTable table;
	 private Dictionary dict;
	 private String dataName = "reestr";
	 private String src;
	
	 public void init(Element xnode) {
		super.init(xnode);
		src = xnode.getAttribute("source");
	 }
	
	 public void invoke( IEditActionAccess _acc, DocContent dc, String fieldName) {
	 	acc = _acc;
	 		try{
	 			changeNumber(dc, src);
	 		}catch(Exception ex){
	 			MsgBox.showErrorMessage(
	 							acc.getParentComponent(),
								"Ошибка при работе со справочником",
								 ex);
	 			}
	 }
	 
	 public void changeNumber(DocContent dc, String fieldName) throws Exception{
	 	
	 	if(!checkField(dc, fieldName)){ return; }
	 	
	 		dict = QuickReferens.getDictionary(dataName);
				if (dict == null){
					JOptionPane.showMessageDialog(
						acc.getParentComponent(),
						"Неизвестный справочник:"+ dataName,
						"Ошибка",
						JOptionPane.ERROR_MESSAGE);
						return;
						}
			 
			 // table must exist before setRight and addNumberToTable, which both read it.
			 table = new DictionaryTable(dict);
			 
			 String leftPart = setLeft(dc);
			 String rightPart = setRight(dc);
			 // A null sequence means setRight has already reported an error, so the field and
			 // table stay untouched.
			 if (rightPart == null) { return; }
			 
			 SimpleDateFormat frm = new SimpleDateFormat("yy");
		 	String year = frm.format(new Date(System.currentTimeMillis()));
			 
			 // Example: left part AB.123, year YY and sequence 00042 give AB.123.YY.00042. The
			 // field is set before the insert, so a failed insert still leaves the new number in
			 // the document.
			 dc.getField(fieldName).setValue(leftPart.concat(".").concat(year).concat(".").concat(rightPart));
			 
			 addNumberToTable(leftPart, rightPart, dc);
	 }
	 
	public boolean checkField(DocContent dc, String fieldName){
		
		 String num = dc.getField(fieldName).getValue();
		 if (num.equals("")) return true;
		 // отобразить диалог
 		final String msg = "Изменить номер?";
		final int res = JOptionPane.showConfirmDialog(null,
			msg, "Подтверждение", JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the dialog, keeps the current number.
			if (res == JOptionPane.YES_OPTION) return true;
			return false;
			
	
	}
	
	public String setLeft(DocContent dc){
					 // Takes the first two characters of ManagerCode and the first three of
					 // ClientCode, or "00" and "000" when empty. A non-empty code shorter than
					 // that is used whole.
					 String num1 = dc.getField("ManagerCode").getValue().length() !=0 ? dc.getField("ManagerCode").getValue().substring(0, Math.min(2, dc.getField("ManagerCode").getValue().length())) : "00";
					 String num2 = dc.getField("ClientCode").getValue().length() != 0 ? dc.getField("ClientCode").getValue().substring(0, Math.min(3, dc.getField("ClientCode").getValue().length())) : "000";
					 // Example: ManagerCode AB9 and ClientCode 7 give AB.7.
					 return num1.concat(".").concat(num2);
					 
	}
	
	public String setRight(DocContent dc) throws Exception{
			
		try{
				ResultSet rs = table.select(false);
         
				try{
         
							// An empty table starts the sequence at 00001.
							if (!rs.next()) {
            
							return "00001";
         
												}
        					 
        					 		int num = 0; 
        					 		int current = 0, t = 0;
        					 		
        					 		// rs.getRow grows as rs.next advances and drops to 0 once past
        					 		// the last row, so the loop visits each row and keeps the
        					 		// largest NUMB.
        					 		for (int i = 0; i < rs.getRow(); i++){
         
        					 								current = rs.getInt("NUMB");
        					 								
        					 								if (current > num){
        					 										
        					 										num = current;
        					 										
        					 													}
        					 														rs.next();
        					 												}
         
        					 	num++;
        					 	String temp = ""+num;
        					 	// Adding 100000 and dropping the first digit pads the number to
        					 	// five digits: a largest NUMB of 41 gives 42, then 100042, then
        					 	// 00042.
        					 	t = num+100000;
        					 	temp = ""+t;
        					 	return temp.substring(1);
                 
                 
         		}finally{
         			// Closing the statement also closes its result set, on both return paths.
         			rs.getStatement().close();
         			}
         		}catch (Exception ex){
         			// Query errors are shown here and turned into a null result instead of being
         			// thrown.
         			MsgBox.showErrorMessage(
 							acc.getParentComponent(),
							"Ошибка при заполнении из справочника", 
							ex);
							return null;
				}
	}
	
	public void addNumberToTable(String left, String rigth, DocContent dc) throws Exception{
		
		String[] columns = table.getFieldNameList();
		DictField[] df = new DictField[columns.length];
					
					String value = "";
							
						for (int i = 0; i < columns.length; ++i) {
										
										// Columns are matched by name, ignoring case. ID gets the
										// next ID, Nkontr the left part, Numb the sequence and
										// ReestrNumber the document's ReestNumCon field; any other
										// column gets an empty string.
										value = "ID".equalsIgnoreCase(columns[i]) ? 
													getID():
													"Nkontr".equalsIgnoreCase(columns[i]) ? 
															left :
														"Numb".equalsIgnoreCase(columns[i]) ?
															rigth:
														"ReestrNumber".equalsIgnoreCase(columns[i]) ?
															dc.getField("ReestNumCon").getValue() : "";
								
			 							df[i] = new DictField(new FieldDesc(columns[i], ""),
value);
													}
							table.insert(df);
		}
		
		private String getID() throws Exception{
				 // The next ID is one more than the largest in the dictionary's qref_ table. On an
				 // empty table MAX yields one NULL row, getInt reads it as 0 and the result is 1.
				 String sql = "select max(ID) from qref_"+dict.getTableName();
 								DBMS db = dict.getDataSource().getDBMS();
								PreparedStatement stmt = db.prepareStatement(sql);
								try{
        					ResultSet rs = stmt.executeQuery();
        					try{
									return rs.next() ? "" + (rs.getInt(1) + 1) : "1";
									}finally{
         						rs.close();
        								}
       							}finally{
        							stmt.close();
        						}
			
		}		
		                                                                      		
}
