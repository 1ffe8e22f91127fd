/*
 * Fills a document table with the signature keys of an organization, one row per key; the
 * organization is found by the system name held in a document field. init reads the table name,
 * the system-name field, an optional exchange-format field and a clear flag. It also reads, for
 * each piece of key information, the document column it goes to. invoke picks an exchange
 * agreement whose sign algorithm filters the keys and optionally empties the table. It then writes
 * each matching key's reference, name, algorithm name, dates and locked code into the configured
 * columns of a new row.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ReceivingSign extends AbstractEditProc {
    public ReceivingSign() {
        super("Получение формата файла");
    }
    public void init(Element xnode) {
        super.init(xnode);
        docTableFields = new HashMap();
        // Only the exact text "true" turns clearing on. Any other value, including a missing
        // attribute, leaves existing rows in place.
        clear = xnode.getAttribute("clear").equals("true");
        //исходные поля по которым считываться информация, из справочника ключей
        table = xnode.getAttribute("table");
        systemName = xnode.getAttribute("systemname");
        // docTableFields maps each key-info name to the document column named by the attribute of
        // the same name. An empty column name is stored as well, and it is skipped later when
        // values are written.
        if(xnode.getAttribute(PUBLICKEYREF)!=null|| xnode.getAttribute(PUBLICKEYREF).length()>0)
        docTableFields.put(PUBLICKEYREF,xnode.getAttribute(PUBLICKEYREF));
        if(xnode.getAttribute(NAME)!=null|| xnode.getAttribute(NAME).length()>0)
        docTableFields.put(NAME,xnode.getAttribute(NAME));
        if(xnode.getAttribute(NAME_ALG)!=null|| xnode.getAttribute(NAME_ALG).length()>0)
        docTableFields.put(NAME_ALG,xnode.getAttribute(NAME_ALG));
        if(xnode.getAttribute(BEGIN_USE_DATE)!=null|| xnode.getAttribute(BEGIN_USE_DATE).length()>0)
        docTableFields.put(BEGIN_USE_DATE,xnode.getAttribute(BEGIN_USE_DATE));
        if(xnode.getAttribute(END_USE_DATE)!=null|| xnode.getAttribute(END_USE_DATE).length()>0)
        docTableFields.put(END_USE_DATE,xnode.getAttribute(END_USE_DATE));
        if(xnode.getAttribute(LOCKED_CODE)!=null || xnode.getAttribute(LOCKED_CODE).length()>0)
        docTableFields.put(LOCKED_CODE,xnode.getAttribute(LOCKED_CODE));
        signFormat = xnode.getAttribute("format");
        }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        List sign      = new ArrayList();
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
        Map keyInfo    = new HashMap();
        IDocTable it = dc.getTable(table);
        ExchangeAgreement ea =null;
        // Three cases apply. A blank format attribute takes the agreement of the owning document's
        // organization. A configured format field with an empty value leaves ea null, so no
        // algorithm filter is applied. Otherwise the agreement is loaded by the field's value, and
        // a SQLException shows an error and ends the action.
        if(signFormat.trim().length()!=0) {
          if(!"".equals(dc.getField(signFormat).getValue()))
            try {
              ea = ExchangeAgreement.getExchangeAgreement(dc.getField(signFormat).getValue());
            } catch (SQLException ex) {
              MsgBox.showErrorMessage(acc.getParentComponent(),"Ошибка при получении формата",ex);
              return;
            }
        } else
          ea = dc.getOwnedDoc().getOrg().getExchangeAgreement();
//Чистка таблицы
      if(clear){
        // Rows are removed from the last index down, so each removal leaves the indexes still to
        // be removed unchanged.
        for(int i = it.getRowCount()-1; i >= 0; i--){
          it.removeRow(i);
        }
      }
        //Получение организации
      try {
        org = Org.getOrgBySystemName(dc.getField(systemName).getValue());
      } catch (EDBObjectNotFound ex) {
        // An unknown system name gives an empty ExternalOrg, whose key list is then used. A
        // SQLException leaves org null, and no rows are added.
        org = new ExternalOrg();
      } catch (SQLException ex) {
        org = null;
      }
      if (org != null){
        //Получение ключей организации
          try{sign = org.getSignKeyLevelList();}
            catch (SQLException e){e.printStackTrace();}
            // This is the row index for the next added key. It advances only for keys that pass
            // the filter: with keys A (matching algorithm), B (not matching) and C (matching),
            // rows 0 and 1 hold A and C.
            int i = 0;

            Iterator iterator = sign.iterator();
          while (iterator.hasNext()) {
              SignKeyLevel sk = (SignKeyLevel)iterator.next();
              if(ea!= null)
                if (!ea.getSignAlgorithm().getAlgName().equals(sk.getKey().getAlgorithm().getAlgName()))
                    continue;
              it.addRowsTo(i);
              // keyInfo is reused for every key, and each put overwrites the previous key's value.
              keyInfo.put(PUBLICKEYREF,sk.getKey().getPublicKeyRef());
              keyInfo.put(NAME,sk.getKey().getName());
              keyInfo.put(KEY_LEVEL,sk.getLevel().getName());
              keyInfo.put(NAME_ALG,sk.getKey().getAlgorithm().getName());
              // Dates are formatted with the dd.MM.yyyy pattern created above, and a null date
              // becomes an empty string.
              if (sk.getKey().getInfo().getBeginDate() == null)
                  keyInfo.put(BEGIN_USE_DATE,"");
              else
                  keyInfo.put(BEGIN_USE_DATE,DATE_FORMAT.format(sk.getKey().getInfo().getBeginDate()));

              if (sk.getKey().getInfo().getEndDate() == null)
                  keyInfo.put(END_USE_DATE,"");
              else
                  keyInfo.put(END_USE_DATE,DATE_FORMAT.format(sk.getKey().getInfo().getEndDate()));

              // The locked code is written as its decimal string.
              keyInfo.put(LOCKED_CODE,Integer.toString(sk.getKey().getInfo().getLockedCode()));
              //Заполнение каждой строки таблицы
              Iterator iter_table_field=docTableFields.keySet().iterator();
              // For each configured key-info name, the inner loop finds the equal name and copies
              // that keyInfo value into the mapped column of row i. The copy is skipped when the
              // value is null or the column name is empty.
              while(iter_table_field.hasNext()){
                String dict=(String)iter_table_field.next();
                String doc=(String)docTableFields.get(dict);
                Iterator iter_info_key=docTableFields.keySet().iterator();
                while(iter_info_key.hasNext()){
                  String info=(String)iter_info_key.next();
                  if(dict.equals(info)){
                        String value = (String)keyInfo.get(info);
                        if (value != null && !doc.equals(""))
                            it.setValue(value,i,doc);
                    }
                }
              }
              i++;
              }
            }
        }
//Переменные таблицы из документа
private static String PUBLICKEYREF	= "key";
private static String NAME				= "keyName";
private static String NAME_ALG 			= "algName";
private static String KEY_LEVEL 		= "keyLevel";
private static String BEGIN_USE_DATE  	= "beginDate";
private static String END_USE_DATE		= "endDate";
private static String LOCKED_CODE		= "lockedCode";
/**
 * Built in init. Its keys are key-info names and its values are document column names.
 */
private Map docTableFields;

/**
 * Set on each invoke, so it holds the organization found by the most recent call.
 */
private Org org;
private String table;
private String systemName="";
private boolean clear;
private String signFormat;
}
