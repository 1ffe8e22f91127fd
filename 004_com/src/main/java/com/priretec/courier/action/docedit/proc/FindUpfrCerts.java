/*
 * Edit action that, when the TYPEREG field says "Регистрация УПФР", refills a certificate table
 * with the signing certificates of the organisation whose system name sits in a configured field.
 * init takes field and column names from the first upfr and table configuration elements. invoke
 * checks TYPEREG and calls find, which looks up the organisation and rebuilds the table the same
 * way FindInsurer does.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;

import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class FindUpfrCerts extends AbstractEditProc {
    /**
     * These stay null when the upfr or table element is missing from the configuration.
     */
    private String systemname_u, name_u,
                    tableName, certName, certId, forCrypt;

	public FindUpfrCerts(){
        super("Заполнение таблицы сертификатов");
	}
	
	@Override
    public void init(Element xnode){
        super.init(xnode);
        NodeList xlist=xnode.getElementsByTagName("upfr");
        if (xlist.getLength()>0)
        {
        	Element xdict=(Element)xlist.item(0);     	
        	systemname_u=xdict.getAttribute("systemname");
        	name_u=xdict.getAttribute("name");
        }
        xlist=xnode.getElementsByTagName("table");

        if (xlist.getLength()>0)
        {
        	Element xdict=(Element)xlist.item(0);
        	tableName=xdict.getAttribute("name");
        	certName=xdict.getAttribute("certname");
            certId=xdict.getAttribute("certid");         
            forCrypt=xdict.getAttribute("forcrypt");  
        }
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent docContent, 
            String fieldName) {
        try {
            // Any other TYPEREG value leaves the table as it is. A null value makes the equals
            // call throw, and the catch below logs and reports that.
            if (docContent.getField("TYPEREG").getValue().
                    equals("Регистрация УПФР")){
                find(docContent);
            }else{
                return;
            }
        }catch (Exception ex)
        {
            Log.error("Ошибка при поиске сертификатов УПФР", ex);
            JOptionPane.showMessageDialog(acc.getParentComponent(),
            "Произошла ошибка при поиске сертификатов УПФР. Проверьте лог файл");
        }
    }

    private void find(DocContent docContent) throws Exception{
        ExternalOrg extOrg=null;
        try{
            // A failed lookup is reported as "not found" and returns before the table is cleared,
            // so the existing rows survive.
            extOrg=Session.getCoreManager().getOrgManager()
                    .getExternalOrgBySystemName(
                    docContent.getField(this.systemname_u).getValue());
        }catch(Exception ex){
            JOptionPane.showMessageDialog(null,
            "УПФР с ситемным именем " +docContent.getField(this.systemname_u).getValue() +
            " не найден.");
            return;
        }
        // The first crypto key of the UPFR marks the encryption certificate. Without any key, no
        // certificate is marked.
        List<?> cryptoKeys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(extOrg);
        CryptoKey cryptoKey = cryptoKeys.isEmpty() ? null : (CryptoKey) cryptoKeys.get(0);

        List<SignKey> signKeyList =
                Session.getCoreManager().getSignManager().getSignKeyListByExternalOrg(extOrg);
      
        // определяю таблицу
        IDocTable table = docContent.getTable(tableName);
        // удаляю строки в таблице с сертификатами
        int rowCount=table.getRowCount();
        // The count is fixed before the loop and row 0 is removed on each pass, so the whole
        // original table is emptied.
        for(int row=0; row<rowCount; row++){
            table.removeRow(0);
        }
        // заношу данные в таблицу с сертификатами
        for ( SignKey key : signKeyList ) {
            String keyID = key.getPublicKeyRef();
            String keyName = key.getName();

            table.addRow();
            // Записываю данные в таблицу 
            ITableRow row = table.getRow(table.getRowCount()-1);
            row.setValue(keyID,certId);
            row.setValue(keyName, certName);
            // The match is by public key reference, so duplicate references can mark more than one
            // row.
            if (cryptoKey != null && cryptoKey.getPublicKeyRef().equals(key.getPublicKeyRef())) {
                row.setValue(true,forCrypt);                
            }else{
                row.setValue(false,forCrypt); 
            }
        }
    }
}
