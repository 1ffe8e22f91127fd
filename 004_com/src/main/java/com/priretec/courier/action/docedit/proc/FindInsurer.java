/*
 * Edit action that finds an insurer organisation from its region, rayon and regnum fields, then
 * fills the form with the insurer's name, its correspondent group and a table of its signing
 * certificates. init takes field and column names from the first insurer, upfr and table
 * configuration elements. find builds the system name, looks the organisation up through the
 * session's managers and writes the results back into the document. getSystemNameU turns a group
 * name into a system name with a direct query on the Org table.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class FindInsurer extends AbstractEditProc {
    /**
     * Field and column names come from configuration. Each one stays null when its configuring
     * element is missing.
     */
    private String name, region, rayon, regnum, systemname_u, name_u,
                    tableName, certName, certId, forCrypt;

	public FindInsurer()
	{
		super("Поиск Страхователя по системному имени");
	}
	
	public void init(Element xnode)
	{
		super.init(xnode);
		// getElementsByTagName searches all descendants, and only the first match of each tag is
		// used.
		NodeList xlist=xnode.getElementsByTagName("insurer");
        if (xlist.getLength()>0)
        {
        	Element xdict=(Element)xlist.item(0);
        	name=xdict.getAttribute("name");
        	region=xdict.getAttribute("region");
        	rayon=xdict.getAttribute("rayon");
        	regnum=xdict.getAttribute("regnum");
        }
        xlist=xnode.getElementsByTagName("upfr");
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

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // Exceptions that escape find are logged and reported over the editor's parent component.
        // The expected failures inside find show their own messages and return normally.
        try {
            find(dc);
        }
        catch (Exception ex) {
            Log.error("Ошибка при поиске Страхователя по системному имени", ex);
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                                          "Произошла ошибка при поиске Страхователя по системному имени. Проверьте лог файл");
        }
    }

    private void find(DocContent docContent) throws Exception {
        String region_S = docContent.getField(this.region).getValue();
        String rayon_S = docContent.getField(this.rayon).getValue();
        String regnum_S = docContent.getField(this.regnum).getValue();

        // All three parts are required. If any one is null or empty, the search stops with a
        // message before any lookup, and the form is left unchanged.
        if ( ((region_S==null) || (region_S.length() == 0)) ||
             ((rayon_S==null) || (rayon_S.length() == 0)) ||
             ((regnum_S==null) || (regnum_S.length() == 0))
           ){
            JOptionPane.showMessageDialog(null,
                    "Поиск невозможен, т.к не заполнено одно из полей: Регион, Район, Рег.№.");
            return;
        }

        StringBuffer systemName_S = new StringBuffer();

        // Each part is padded with '0' to widths 3, 3 and 6 and the parts are joined with hyphens.
        // For example, region 77, rayon 1 and regnum 42 give 077-001-000042.
        systemName_S.append(StringTools.padLeft(region_S, 3, '0'));
        systemName_S.append("-");
        systemName_S.append(StringTools.padLeft(rayon_S, 3, '0'));
        systemName_S.append("-");
        systemName_S.append(StringTools.padLeft(regnum_S, 6, '0'));

        ExternalOrg extOrg;
        // Any exception from the lookup is treated as "not found". The user is told, and the
        // method returns before any field or the table is touched.
        try {
            extOrg =
                    Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemName_S.
                    toString());
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                            "Страхователь с ситемным именем " + systemName_S +
                            " не найден.");
            return;
        }

        String systemName_U = "";
        String name_U = "";

        List<AbonentGroup> abonentGroupsByExtOrg = Session.getCoreManager().
                                                   getOrgManager().
                                                   getAbonentGroups(extOrg);
        // With more than one group, the names are joined with ", " (groups A, B and C give "A, B,
        // C") and the user must pick the section by hand. With exactly one group, its name and
        // system name are written. With none, both fields keep their old values.
        if (abonentGroupsByExtOrg.size() > 1) {
            StringBuffer abonentGroups = new StringBuffer();

            int i = 0;
            for (AbonentGroup abgroup: abonentGroupsByExtOrg) {
                if (i == 0) {
                    abonentGroups.append(abgroup.getName());
                }
                else {
                    abonentGroups.append(", ").append(abgroup.getName());
                }
                i++;
            }
            JOptionPane.showMessageDialog(null,
                                          "Страхователь с ситемным именем " +
                                          systemName_S +
                                          " принадлежит нескольким группам корреспондентов:" +
                                          "\n" + abonentGroups +
                                          " \nВыберите участок УПФР вручную!");
            // найденный участок не заносится в поля формы
        }
        else if (abonentGroupsByExtOrg.size() == 1) {
            name_U = abonentGroupsByExtOrg.get(0).getName();

            // Gets an empty string when no Org row has this exact name, and that empty value is
            // still written into the form.
            systemName_U = this.getSystemNameU(name_U);

            // заносит найденный участок в поля формы
            docContent.getField(name_u).setValue(name_U);
            docContent.getField(this.systemname_u).setValue(systemName_U);
        }

        // заносим найденного страхователя в соответствующее поле формы
        docContent.getField(name).setValue(extOrg.getName());
        
        // The first crypto key of the organisation decides which certificate is marked for
        // encryption. Without any key, no certificate is marked.
        List<?> cryptoKeys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(extOrg);
        CryptoKey cryptoKey = cryptoKeys.isEmpty() ? null : (CryptoKey) cryptoKeys.get(0);

        List<SignKey> signKeyList =
                Session.getCoreManager().getSignManager().getSignKeyListByExternalOrg(extOrg);
      
        // определяю таблицу
        IDocTable table = docContent.getTable(tableName);
        // удаляю строки в таблице с сертификатами
        int rowCount=table.getRowCount();
        // rowCount is read once before the loop, and row 0 is removed on every pass, so the table
        // is emptied at its original size.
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
            // Rows are matched by public key reference, so several sign keys that share the crypto
            // key's reference would all be marked true.
            if (cryptoKey != null && cryptoKey.getPublicKeyRef().equals(key.getPublicKeyRef())) {
                row.setValue(true,forCrypt);                
            }else{
                row.setValue(false,forCrypt); 
            }
        }
      
    }

    // ищет системное имя УПФР по точному совпадению названия в таблице Org
    public String getSystemNameU(String name_U) throws Exception {
        // возвращаемая строка, присваивается при нахождении системного имени УПФР
        String returnValue = "";
        DBMS db = DBMS.getSystemDBMS();
        // The system connection stays locked for the whole query. The nested finally blocks close
        // the result set, then the statement, and then release the lock, even when a step throws.
        db.lockConnection();
        try {
            PreparedStatement stmt =
                    db.prepareStatement(
                            "SELECT SystemName From Org WHERE Name=?");
            try {
                stmt.setString(1, name_U);
                ResultSet rs = stmt.executeQuery();
                try {
                    // Only the first matching row is read. Without ORDER BY, the database decides
                    // which row wins among duplicate names.
                    if (rs.next()) {
                        returnValue = rs.getString(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
        return returnValue;
    }

}
