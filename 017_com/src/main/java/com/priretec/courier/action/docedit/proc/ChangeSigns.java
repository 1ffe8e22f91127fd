/*
 * Builds a list of signature key and level pairs from a document table and assigns it to an
 * external organization. For each row, the value in the sign column is matched against the
 * publicKeyRef of every SignKey, and the value in the level column against the name of every
 * SignLevel; the first match wins. Only rows where both matched are kept. The list is then set for
 * the organization found by the system-name field. Lookup errors are logged and shown as alerts,
 * and processing goes on.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ChangeSigns extends AbstractEditProc {
    
    
    public ChangeSigns()
    {
        super("Обновление подписей");
    }
    
    
     
    private String tablename = "";
    private String keyfield = "";
    private String level = "";
    private String systemname = "";
    /**
     * Инициализация процедуры по XML элементу
     */
    public void init(final Element xnode)
    {
        super.init(xnode);
        tablename = xnode.getAttribute("table");
        keyfield = xnode.getAttribute("sign");
        level = xnode.getAttribute("level");
        systemname = xnode.getAttribute("systemname");
    }
     
     
    /**
     * Вызов процедуры
     */
    public void invoke(final IEditActionAccess acc, final DocContent dc,
            final String fieldName)
    {
        IDocTable docTable = dc.getTable(tablename);
        List list = new ArrayList();
        Iterator rows = docTable.getRows();
        while (rows.hasNext()) {
            ITableRow current = (ITableRow) rows.next();
            if (current == null)
                continue;
            Object value = current.getValue(keyfield);
            // Rows without a key value are skipped, and the level column is expected to hold a
            // value in every row that has a key.
            if (value == null) continue;
            String keys = value.toString();
            String lev = current.getValue(level).toString();
            SignKeyLevel skl = new SignKeyLevel();
            try {
            	List sk = SignKey.getSignKeyList();
                Iterator it = sk.iterator();
                while (it.hasNext()) {
                	SignKey signKey = (SignKey) it.next();
                	// Matching is exact string equality with the row's key text, and the loop
                	// stops at the first match.
                	if (signKey.getPublicKeyRef().equals(keys)) {
                	    skl.setKey(signKey);
                	    break;
                	}
                }
            } catch (EDBException e) {
                // After a failed key lookup, skl has no key, so the check below drops this row.
                Msg.logStackTrace(e);
                Msg.message(Msg.ALERT, e.getMessage());   	
            }
            try {
            	List sl = SignLevel.getSignLevelList();
                Iterator it = sl.iterator();
                while (it.hasNext()) {
                    SignLevel signLevel = (SignLevel) it.next();
                    if (signLevel.getName().equals(lev)) {
                	    skl.setLevel(signLevel);
                	    break;
                	}
                 }
            } catch (EDBException e) {
                Msg.logStackTrace(e);
                Msg.message(Msg.ALERT, e.getMessage());   	
            }
            // Example: a key that matches with the level "Second" missing from the SignLevel list
            // leaves the row out of the list.
            if (skl.getKey() != null && skl.getLevel() != null) list.add(skl);
        }
       
        String system_name = dc.getField(systemname).getValue();
        try{
	        // The list replaces the organization's pairs through setListForOrg, so rows that were
	        // dropped do not appear in it.
	        ExternalOrg extOrg = ExternalOrg.getExternalOrgBySystemName(system_name);
	        SignKeyLevel.setListForOrg(extOrg, list);
        } catch (SQLException e) {
	        Msg.logStackTrace(e);
	        Msg.message(Msg.ALERT, e.getMessage());   	
        }
    }
 
}
