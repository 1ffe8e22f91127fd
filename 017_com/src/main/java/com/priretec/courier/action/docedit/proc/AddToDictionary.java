package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.util.Msg;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class AddToDictionary extends AbstractEditProc {
	public AddToDictionary(){
		super("Добавление счетов");
	}
	public void init( Element xnode )
	{
		super.init(xnode);
		tablename = xnode.getAttribute("table");
		nlsfield = xnode.getAttribute("nls");
		nlsname = xnode.getAttribute("namenls");
		systemname = xnode.getAttribute("systemname");
		dataName = xnode.getAttribute("qref");
	}
	
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		
		// Replaces the configured field name with that field's value. The value is then both the
		// Name_org search key and the stored value.
		systemname = dc.getField(systemname).getValue();
		Dictionary dict = QuickReferens.getDictionary(dataName);
		// An unknown dictionary name stops here with an error dialog, before any row is read.
		if(dict==null){
			JOptionPane.showMessageDialog(acc.getParentComponent(),"Неизвестный справочник:"+ dataName, "Ошибка",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			processDoc(dict,dc,acc);
		} catch (Exception e) {
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT,e.getMessage());
		}
		
	}
	/**
	 * Inserts one dictionary record per table row whose account (Nls_plat) is not yet recorded for
	 * this organisation.
	 */
	private void processDoc( Dictionary dict, DocContent dc, IEditActionAccess acc) throws Exception {
		DictionaryTable table = new DictionaryTable(dict);
		IDocTable t2=dc.getTable(tablename);
		for( Iterator rows=t2.getRows();rows.hasNext();){
			ITableRow current = (ITableRow)rows.next();

			// Rows that are null, or have no account value, are skipped. A missing name becomes an
			// empty string.
			if(current==null) {
				continue;
			}
			Object ob=current.getValue(nlsfield);
			if(ob==null) continue;
			String nls=ob.toString();
			Object obj=current.getValue(nlsname);
			String nm="";
			if(obj!=null) nm=obj.toString();
			keyDictFields=new String[2];
			keyDocFields=new String[2];
			keyDictFields[0] ="Nls_plat";
			keyDocFields[0]=nls;
			keyDictFields[1] = "Name_org";
			keyDocFields[1] = systemname;
			try {
				// A match on both Nls_plat and Name_org skips the row. The finally block closes
				// the statement before the continue takes effect. A failed search only reports and
				// falls through to the insert.
				ResultSet rs = table.select(keyDictFields, keyDocFields, false);
		
				try {
					if (rs.next()) continue;
				} finally {
					rs.getStatement().close();
				}
			} catch(Exception ex) {
				Msg.message (1, "Ошибка поиска " + ex.getMessage());
			}
			FieldDesc[] fd=dict.getFieldList();
			Vector df=new Vector();
			// Builds a value for every dictionary field. Names are compared in upper case, so
			// "Nls_plat" matches NLS_PLAT. Fields not handled here get "".
			for(int i=0;i<fd.length;i++){
				if(fd[i].getName().toUpperCase().equals("NLS_PLAT"))
					df.addElement(new DictField(fd[i], nls));
					else if(fd[i].getName().toUpperCase().equals("NAME_NLS")){ 
						df.addElement(new DictField(fd[i],nm));
					}
						else if(fd[i].getName().toUpperCase().equals("NAME_ORG")) {
							df.addElement(new DictField(fd[i],systemname));
						} else df.addElement(new DictField(fd[i],""));
			}
			DictField [] dictFields = new DictField[df.size()];
			df.copyInto(dictFields);
			table.insert(dictFields);
		}
		
	}

	private String tablename="";
	private String nlsfield="";
	private String nlsname="";
	private String systemname="";
	private String dataName="";
	
	private String keyDictFields[];
	private String keyDocFields[];
}
