/*
 * Replaces an organization's list of encryption keys with keys taken from a document table. The
 * organization is found through the value of the field named by the SystemName attribute; when it
 * is not found, a new ExternalOrg is used. For each non-null row, the cell in the column named by
 * the CryptoKey attribute is read as a public key, and the matching CryptoKey is looked up. The
 * keys are collected in row order and handed to setCryptoKeyList. SQL errors are wrapped in
 * RuntimeException.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ChangeCrypto extends AbstractEditProc {
    
    
    public ChangeCrypto()
    {
        super("Обновление кл. шифрования");
    }
    
    
     
    private String tablename = "";
    private String systemname = "";
    private String сryptoKey = "";
    /**
     * Инициализация процедуры по XML элементу
     */
    public void init(final Element xnode)
    {
        super.init(xnode);
        tablename = xnode.getAttribute("table");
        сryptoKey = xnode.getAttribute("CryptoKey");
        systemname = xnode.getAttribute("SystemName");
    }
     
     
    /**
     * Вызов процедуры
     */
    public void invoke(final IEditActionAccess acc, final DocContent dc,
            final String fieldName)
    {
        IDocTable docTable = dc.getTable(tablename);
        Org org = null;
        List listKey = new ArrayList();
        try{
        	org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());
        }
        catch (EDBObjectNotFound ex)
        {
        	org = new ExternalOrg();
        }
        catch (SQLException ex)
        {
        	// Any lookup failure other than not-found ends the procedure with an unchecked
        	// exception.
        	throw new RuntimeException("Ошибка поиска организации по системному имени", ex);
        }
        if (org != null){
        	try{
        		Iterator rows = docTable.getRows();
                 while (rows.hasNext()) {
                    ITableRow current = (ITableRow) rows.next();
                    if (current == null)
                        continue;
            	
                    // Each row costs one key lookup; a failure on any row aborts before
                    // setCryptoKeyList, so the organization keeps its previous list.
                    listKey.add(CryptoKey.getCryptoKeyByPublicKey((String)current.getValue(сryptoKey)));	 
                 }
                 org.setCryptoKeyList(listKey);
        	}
            catch (SQLException e) {
            	throw new RuntimeException("Ошибка загрузки ключей шифрования", e);
            }
        }
        
    }
 
}
