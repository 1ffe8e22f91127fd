/*
 * Adds a dictionary record built from document fields unless a record with the same key values
 * already exists. init reads the dictionary name, key pairs linking document fields to dictionary
 * columns, and fill pairs that either copy a document field or supply fixed text. invoke selects
 * by the key values and stops on a match. Otherwise it builds one value per dictionary column and
 * inserts the record; any failure is shown in an error dialog.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillDictFromDoc1    extends AbstractEditProc
 {

  private String          dataName;
  private String[]        keyDictFields;
  private String[]        rezultFields;
  private String[]        TextFields;
  /**
   * Maps a dictionary column name to a document field name, taken from fields entries that have no
   * text attribute.
   */
  private Hashtable    fields = new Hashtable();
  /**
   * Maps a dictionary column name to literal text, taken from fields entries that have a text
   * attribute.
   */
  private Hashtable    fieldstext = new Hashtable();

  public FillDictFromDoc1()
  {
   super("\u2021\u00a0\u0407\u00ae\u00ab\u00ad\u0490\u00ad\u0401\u0490 \u0431\u0407\u0430\u00a0\u045e\u00ae\u0437\u00ad\u0401\u0404\u00a0");
  }

  public void init(Element xnode)
  {
   super.init(xnode);
   dataName = xnode.getAttribute("qref");

   NodeList xlist = xnode.getElementsByTagName("keyfields");
   int n = xlist.getLength();
   keyDictFields = new String[n];
   rezultFields  = new String[n];
   // keyDictFields and rezultFields are filled at the same index, so dictionary column i is
   // matched against document field i.
   for (int i=0; i<n; i++)
    {
     Element xfield = (Element)xlist.item(i);
     rezultFields[i]  = xfield.getAttribute("doc");
     keyDictFields[i] = xfield.getAttribute("dict");

    }

   xlist = xnode.getElementsByTagName("fields");
   n = xlist.getLength();

   for (int i=0; i<n; i++)
    {
     Element xfield = (Element)xlist.item(i);
     String textfld  = xfield.getAttribute("text");
     if(textfld == null || textfld.equals(""))
       fields.put(xfield.getAttribute("dict"),xfield.getAttribute("doc"));
     else
       fieldstext.put(xfield.getAttribute("dict"),textfld);
    }

      }

  public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
  {
   try
 {
   Dictionary dict = QuickReferens.getDictionary( dataName );
   if( dict == null )
   throw new Exception( "\u040c\u0490\u0401\u00a7\u045e\u0490\u0431\u0432\u00ad\u043b\u00a9 \u0431\u0407\u0430\u00a0\u045e\u00ae\u0437\u00ad\u0401\u0404 "+dataName );

   DictionaryTable table = new DictionaryTable( dict );

   FieldDesc  fd[] = dict.getFieldList();
   Vector df = new Vector();

   String fld[] = new String[keyDictFields.length];
   for(int i=0;i<keyDictFields.length;i++)
   {
     // Key values are read in keyDictFields order because select takes the two arrays as parallel
     // lists.
     fld[i] = dc.getField(rezultFields[i]).getValue();
   }

   ResultSet rs = table.select(keyDictFields,fld,false);
   try
    {
      // запись с такими ключевыми значениями уже есть
      if(rs.next())return;

   for(int i=0;i<fd.length;i++)
    {
     // The column name is uppercased before the lookup, so dict attributes in the configuration
     // match only when written in upper case.
     String name = (String)fields.get(fd[i].getName().toUpperCase());
      if(name == null)
      {
        name = (String)fieldstext.get(fd[i].getName().toUpperCase());
        // A column with neither mapping still gets an empty value, so the inserted record has an
        // entry for each dictionary column.
        if(name == null)
        df.addElement(new DictField(fd[i],""));
      else
        df.addElement(new DictField(fd[i],name));
      }
     else
     {
       // при пустом поле документа запись не добавляется
       if(dc.getField(name).getValue().equals(""))return;
       df.addElement(new DictField(fd[i],dc.getField(name).getValue()));
     }
    }
     // Values are copied to an array in dictionary column order for insert.
     DictField list[] = new DictField[df.size()];
     df.copyInto(list);
      table.insert(list);
   }
     finally{
      // Because it sits in finally, the statement is also closed on both early returns: an
      // existing record and an empty document field.
      if(rs != null) rs.getStatement().close();
     }
 }
     catch(Exception ex)
     {
      // Errors such as an unknown dictionary or a failed select or insert end up here and are
      // shown over the parent component.
      MsgBox.showErrorMessage(acc.getParentComponent(),
                              "Ошибка при заполнении справочника",
                              ex);
     }
   }            
  }
