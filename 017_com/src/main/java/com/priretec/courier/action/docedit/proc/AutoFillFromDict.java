/*
 * Fills document fields from a row of a named dictionary, found by matching key fields. init reads
 * the dictionary name, the ordered key pairs of document field and dictionary column, and a map
 * from dictionary column to document field. invoke reads the document's key values, selects
 * matching dictionary rows and copies each mapped column of the first row into its document field.
 * The two key lists are paired by index, so they must have the same length and order. Errors show
 * a dialog, and any fields already copied keep their new values.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
*Автоматическое заполнение полей документа по справочнику, зная ключ соответствия.
*Количество ключа соответствия в документе и в справочнике должно совпадать.<br><br>
*Пример xml определения:<br><blockquote>
*&lt;contragent name="строка контрагента"&gt;<br>
&nbsp;&nbsp;&lt;fields doc="контрагент.оквэд" dict="ОКВЭД"/&gt;<br>
&nbsp;&nbsp;&lt;fields doc="контрагент.окпо" dict="ОКПО"/&gt;<br>
&nbsp;&nbsp;&lt;fields doc="контрагент.полное наименование" dict="НАИМЕНОВАНИЕ"/&gt;<br>
&nbsp;&nbsp;&lt;fields doc="контрагент.сокращенное наименование" dict="НАИМ 30"/&gt;<br>
&nbsp;&nbsp;&lt;keyfields doc="контрагент.инн" dict="ИНН"/&gt;<br>
&nbsp;&nbsp;&lt;/contragent&gt;
*</blockquote>
*
*/
public class AutoFillFromDict extends AbstractEditProc{

	public AutoFillFromDict(){
		super("Автоматическое заполнение из справочника");
	}
	/** Идентификатор Таблицы-справочника */
   private String dataName="";
   /**
    * Works in parallel with keyDocFields: entry i here is the dictionary column that is matched
    * against the value of document field i.
    */
   private ArrayList keyDictFields=new ArrayList();
   private ArrayList keyDocFields=new ArrayList();
   /** Map: dict->doc */
	private Map fields=new HashMap();
	

    public void init(Element xnode){
        super.init(xnode);

        dataName=xnode.getAttribute("qref");
        NodeList xlist=xnode.getElementsByTagName("keyfields");
        // The key lists are rebuilt on each init. The fields map below keeps entries from earlier
        // calls, and a repeated dict name overwrites the earlier document field.
        this.keyDictFields=new ArrayList();
        this.keyDocFields=new ArrayList();
        for(int i=0;i<xlist.getLength();i++){
          Element xf=(Element)xlist.item(i);
          String docAttr=xf.getAttribute("doc");
          // A keyfields element that has no doc attribute falls back to its txt attribute.
          if (docAttr==null || docAttr.equals(""))docAttr=xf.getAttribute("txt");
          this.keyDocFields.add(docAttr);
          // Dictionary column names are uppercased so they match the uppercased result column
          // names in invoke.
          this.keyDictFields.add(xf.getAttribute("dict").toUpperCase());
        }        
        xlist=xnode.getElementsByTagName("fields");
        for(int i=0;i<xlist.getLength();i++){
          Element xfield=(Element)xlist.item(i);
          // Keys are the uppercased dict attribute and values are the doc attribute as written.
          fields.put(xfield.getAttribute("dict").toUpperCase()
          , xfield.getAttribute("doc")
          );
        }
     }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
       try{
           Dictionary dict = QuickReferens.getDictionary(dataName);
           if (dict==null){
              JOptionPane.showMessageDialog(acc.getParentComponent(), "Неизвестный справочник: "+dataName
                , "Ошибка", JOptionPane.ERROR_MESSAGE
              );
              return;
           }
           DictionaryTable table = new DictionaryTable(dict);
           // Key values are read in the same order as keyDocFields, which keeps them aligned with
           // keyDictFields in the select call.
           String[] fieldval=new String[this.keyDocFields.size()];
           for(int i=0;i<fieldval.length;i++){
            fieldval[i]=dc.getField((String)this.keyDocFields.get(i)).getValue();
           }
           ResultSet rs = table.select((String[])this.keyDictFields.toArray(new String[this.keyDictFields.size()]),
             fieldval, false);
           try{
               // Only the first matching row is used. When nothing matches, the message lists each
               // key as name="value", for example Значения: контрагент.инн="123", and the method
               // returns.
               if (!rs.next()){
                 StringBuffer values=new StringBuffer("Значения: ");
                 for(int i=0;i<fieldval.length;i++){
                    values.append((String)this.keyDocFields.get(i));
                    values.append("=\"");
                    values.append(fieldval[i]);
                    values.append('"');
                    if ((i+1)!=fieldval.length)values.append(", ");
                 }
  		           String[] msg = {"Значение в справочнике не найдено."
                  ,"Справочник: \"" + dict + "\""
                  ,values.toString()
                 };
                 JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Ошибка"
                 , JOptionPane.ERROR_MESSAGE);
    	           return;
               }
               ResultSetMetaData meta = rs.getMetaData();
               // Result set columns start at 1. Columns with no mapping are skipped, and a SQL
               // null leaves the document field's current value in place.
               for(int i=1 ; i<=meta.getColumnCount(); i++){
                  String dictField=meta.getColumnName(i).toUpperCase();
                  String docField = (String)fields.get(dictField);
                  if (docField!=null){
                      String docFieldValue=rs.getString(i);
                      if (docFieldValue!=null){
                          dc.getField(docField).setValue(docFieldValue);
                      }
                  }
               }//for

           }finally{
             // Runs on the early return, on the normal path and on exceptions, so the statement
             // that produced rs is always closed once select has returned.
             rs.getStatement().close();
           }


       }catch(Exception ex){
          // Any exception from the lookup, the select or field access ends up here as an error
          // dialog.
          MsgBox.showErrorMessage(acc.getParentComponent()
            , "Ошибка при заполнении из справочника"
            , ex
          );
       }
    }

    public String getDataName(){
	   return dataName;
    }

    public void setDataName(String dataName){
	   this.dataName=dataName;
    }

	public Map getFields(){
	   return fields;
	}
	
	public void setFields(Map fields){
	   this.fields=fields;
	}

	public ArrayList getKeyDictFields(){
	   return keyDictFields;
	}
	
	/**
	 * Replaces the list as given, without the uppercasing that init applies.
	 */
	public void setKeyDictFields(ArrayList dictFields){
	   this.keyDictFields=dictFields;
	}

	public ArrayList getKeyDocFields(){
	   return keyDocFields;
	}
	
	public void setKeyDocFields(ArrayList docFields){
	   this.keyDocFields=docFields;
	}


 }
