/*
 * Removes the selected row from a document table view, and separately can check for, or drop, one
 * certificate among an organization's signing and encryption keys. invoke stores the document and
 * finds the table named by source. It then reads the certificate id from the configured column and
 * removes the row when isDeleteCert agrees. checkORDelOrgCert looks up the organization through
 * getOrg, which reads a field of the document stored by invoke, so invoke must run first.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class DelClientCertInTable extends AbstractEditProc
{
    /**
     * Holds the name of the table view to work on, read from the source attribute.
     */
    public String source = "";
    public String certIDCollName;
    /**
     * Names the document field whose value is the organization's system name.
     */
    public String orgSystemNameFiled;
    public DocContent docContent;
    /**
     * Holds the row last read by invoke, which is kept after that row has been removed from the
     * model.
     */
    public ITableRow tableRow;

    public DelClientCertInTable()
    {

        super("Удалить сертификат из таблицы");
    }

    @Override
    public void init(Element xnode)
    {
        super.init(xnode);

        certIDCollName = xnode.getAttribute("certIDCollName");
        orgSystemNameFiled = xnode.getAttribute("orgSystemNameFiled");
        source = xnode.getAttribute("source");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
    {
        docContent = dc;

        try {

            IDocTableView table = acc.getTableView(source);

            if (table != null) {
                // When no row is selected, the first row is used.
                int rowIndex = ((JTable)table.getComponent()).getSelectedRow();

                if (rowIndex == -1) {
                    rowIndex = 0;

                }

                // The JTable's model is cast to DocTableModel. A failed cast, like any other
                // failure in this block, falls to the catch below and is logged.
                DocTableModel dm = ((DocTableModel)((JTable)table.getComponent()).getModel());

                tableRow = dm.getRow(rowIndex);

                String certId = (String)tableRow.getValue(certIDCollName);

                if(isDeleteCert(certId))
                {
                    // Удаляем строку
                    dm.removeRow(rowIndex);

                    // Selection moves to the row above the removed one. Removing row 3 selects row
                    // 2, and removing row 0 selects the new first row if any rows remain.
                    if (rowIndex > 0) {
                        ((JTable)table.getComponent()).setRowSelectionInterval((rowIndex - 1), (rowIndex - 1));
                    } else {
                        if (dm.getRowCount() > 0) {
                            ((JTable)table.getComponent()).setRowSelectionInterval(0, 0);
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Failures are logged together with the table name and are not shown to the user.
            Log.error("Ошибка удаления записи в таблице " + source, ex);
        }
    }

    /**
     * Returns true for every id, so invoke removes the row without asking.
     */
    public boolean isDeleteCert(String certId)
    {
        Object[] options = { "ОК", "Отмена"};

        return true;
    }

    /**
     * With isCheck true, returns true as soon as certId matches, ignoring case, the public key
     * reference of any of the organization's signing or encryption keys, and returns false
     * otherwise. With isCheck false, it builds both key lists without the matching entries, saves
     * them, and returns false. In either mode an SQLException returns true.
     */
    public boolean checkORDelOrgCert(String certId, boolean isCheck)
    {
        try {
            Org org = getOrg();

            // Отзыв сертификата
            List<SignKeyLevel> newSignKeyLevelListByOrg = new ArrayList<SignKeyLevel>(1);
            List<SignKeyLevel> signKeyLevelListByOrg = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
            for (SignKeyLevel signKeyLevel : signKeyLevelListByOrg) {
                // Matching keys are left out of the new list, and non-matching ones are kept in
                // their original order.
                if (signKeyLevel.getKey().getPublicKeyRef().equalsIgnoreCase(certId)) {
                    if (isCheck) {
                        return true;
                    }
                } else {
                    newSignKeyLevelListByOrg.add(signKeyLevel);
                }
            }

            // Отзыв сертификата
            List<CryptoKey> newCryptoKeyLevelListByOrg = new ArrayList<CryptoKey>(1);
            List<CryptoKey> cryptoKeyLevelListByOrg = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
            for (CryptoKey cryptoKey : cryptoKeyLevelListByOrg) {
                if (cryptoKey.getPublicKeyRef().equalsIgnoreCase(certId)) {
                    if (isCheck) {
                        return true;
                    }
                } else {
                    newCryptoKeyLevelListByOrg.add(cryptoKey);
                }
            }

            // The lists are saved only in removal mode and only after both scans, so a check never
            // changes the stored keys.
            if (!isCheck) {
                // Сохраняем без сертификата
                Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, newSignKeyLevelListByOrg);

                // Сохраняем без сертификата
                Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, newCryptoKeyLevelListByOrg);
            }
        } catch (SQLException e) {
            return true;
        }
        return false;
    }

    public Org getOrg() throws SQLException
    {
        // Any failure in the organization lookup other than SQLException propagates to the caller.
        return Session.getCoreManager().getOrgManager().getOrgBySystemName(docContent.getField(orgSystemNameFiled).getValue());
    }
}
