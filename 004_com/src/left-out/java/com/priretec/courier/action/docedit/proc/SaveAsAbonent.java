/*
 * Creates or updates an external organisation from the registration card's fields and then
 * configures it in a fixed order: signature keys, encryption keys, e-mail address, a second save,
 * and abonent-group membership. invoke first builds the system name and passes it to
 * getExternalOrg, which finds or creates the organisation and saves it. Each later step reads its
 * own fields or tables from the DocContent and writes through Session's core manager. If the
 * lookup, any key or address step, or the second save fails, a dialog is shown, the stack trace is
 * logged and invoke returns, so the steps after it never run. The two group steps only report
 * their errors and do not stop invoke.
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
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class SaveAsAbonent extends AbstractEditProc {

    public SaveAsAbonent() {
        super("Создание корреспондента по регистрационной карточке");
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {

        ExchangeAgreement ea = Session.getSession().getCurrentOrg().getExchangeAgreement();

        // The system name joins region, district and registration number with dashes, padded with
        // '0' to widths 3, 3 and 6. Region 7, district 12 and number 345 would give 007-012-000345
        // if padLeft fills to the given width. SaveSystemName builds the same string, so both
        // procedures find the same organisation.
        String systemName = StringTools.padLeft(dc.getField("REGION_S").getValue(), 3, '0') + "-" +
                StringTools.padLeft(dc.getField("RAYON_S").getValue(), 3, '0') + "-" +
                StringTools.padLeft(dc.getField("REGNUM_S").getValue(), 6, '0');
        String nameCorrespondent = dc.getField("NAME_S").getValue();
        ExternalOrg org;

        try {
            // Any failure here stops invoke before any keys, addresses or groups are changed.
            org = getExternalOrg(nameCorrespondent, ea, systemName);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка при получении/создании страхователя " + systemName + ":" + e.getMessage());
            Msg.logStackTrace(e);
            return;
        }

        try {
            IDocTable signsTable = dc.getTable("signs");
            // The organisation's current key levels are read once and edited in memory. Each row
            // of the "signs" table either replaces the entry with the same key or is appended to
            // the list.
            List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager()
                    .getSignKeyLevelListByOrg(org);
            for (int i = 0, n = signsTable.getRowCount(); i < n; i++) {
                ITableRow row = signsTable.getRow(i);
                String signLevelName = (String) row.getValue("SignLevel");
                String signKeyID = (String) row.getValue("SignKey");
                SignKey signKey = Session.getCoreManager().getSignManager()
                        .getSignKeyByPublicKey(signKeyID, ea.getSignAlgorithm().getAlgName(),
                                ea.getSignAlgorithm().getProvider());
                SignLevel signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(signLevelName);
                SignKeyLevel skl = new SignKeyLevel(signKey, signLevel);
                // id ends at the position of the last entry whose key equals signKey. That entry
                // is removed so that the new level takes its place and the key does not appear
                // twice.
                int id = -1;
                for (SignKeyLevel signKeyLevel : signKeyLevelList) {
                    if (signKeyLevel.getKey().equals(signKey)) {
                        id = signKeyLevelList.indexOf(signKeyLevel);
                    }
                }
                if (id != -1) {
                    signKeyLevelList.remove(id);
                }

                signKeyLevelList.add(skl);
            }
            // The merged list is written back in one call after the loop. Keys the organisation
            // already had that are not in the table stay in the list.
            Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка при настройке ключей подписи для страхователя " + systemName + ":" + e.getMessage());
            Msg.logStackTrace(e);
            return;
        }

        try {
            // Unlike the signature keys, this list starts empty and holds only the keys in the
            // "cryptoClient" table. Whatever was set before is replaced, and an empty table passes
            // an empty list.
            List<CryptoKey> cryptoKeyList = new ArrayList<>(1);
            IDocTable cryptoTable = dc.getTable("cryptoClient");
            for (int i = 0, n = cryptoTable.getRowCount(); i < n; i++) {
                ITableRow row = cryptoTable.getRow(i);
                String cryptoKeyID = (String) row.getValue("CryptoKey");
                CryptoKey cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(cryptoKeyID);
                cryptoKeyList.add(cryptoKey);
            }
            Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, cryptoKeyList);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка при настройке ключей шифрования для страхователя " + systemName + ":" + e.getMessage());
            Msg.logStackTrace(e);
            return;
        }

        try {
            // Addresses change only when transport_type is "e-mail" in any letter case and ASP is
            // not null. For any other transport the existing addresses are left as they are.
            if (dc.getField("transport_type").getValue().equalsIgnoreCase("e-mail") && dc.getField("ASP").getValue() != null) {
                List<NetworkAddress> networkAddressList = Session.getCoreManager().getNetworkManager().getNetworkAddressListByOrg(org);
                String address = dc.getField("ASP").getValue();
                NetworkAddress networkAddr = new NetworkAddress(org);
                networkAddr.setTransportNetwork(Session.getCoreManager().getNetworkManager().getTransportNetworByName("Email"));
                networkAddr.setAddress(address);
                // If an equal address already exists, nothing is written. Otherwise every existing
                // address of the organisation is deleted and only the new e-mail address is saved.
                if (!networkAddressList.contains(networkAddr)) {
                    for (NetworkAddress networkAddress : networkAddressList) {
                        Session.getCoreManager().delete(networkAddress);
                    }
                    Session.getCoreManager().save(networkAddr);
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка при настройке способа связи для страхователя " + systemName + ":" + e.getMessage());
            Msg.logStackTrace(e);
            return;
        }

        try {
            // A second save stores the organisation after its keys and address have been set.
            Session.getCoreManager().save(org);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка при сохранении страхователя " + systemName + ":" + e.getMessage());
            Msg.logStackTrace(e);
            return;
        }

        try {
            // All group memberships of this organisation are removed by its DBID. A failure here
            // is reported, but the step that adds it to a group still runs.
            CommonUtils.executeQueryEx("DELETE FROM AbonentGroupOrgs WHERE Org=" + org.getDBID());
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка при удалении организации из группы абонентов для страхователя " + systemName + ":" + e.getMessage());
            Msg.logStackTrace(e);
        }

        try {
            String name_u = dc.getField("NAME_U").getValue();
            // The group is looked up by NAME_U. The organisation is added to the member list and
            // written back only if it is not already a member, so together with the delete above
            // it ends up in this one group.
            AbonentGroup abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(name_u);
            List<ExternalOrg> abonentsList = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
            if (abonentsList.indexOf(org) == -1) {
                abonentsList.add(org);
                Session.getCoreManager().getOrgManager().setAbonents(abonentGroup, abonentsList);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка при добавлении организации в группу абонентов для страхователя " + systemName + ":" + e.getMessage());
            Msg.logStackTrace(e);
        }
    }

    /**
     * Looks the organisation up by system name and treats EDBObjectNotFound the same as a null
     * result. If none is found, a new one is built with the name, system name and exchange
     * agreement and both flags set to true. If one is found, only its name is updated when it
     * differs. The organisation is saved in either case, and an SQLException from the save reaches
     * the caller.
     */
    public ExternalOrg getExternalOrg(String nameCorrespondent, ExchangeAgreement localOrgExchange,
                                      String systemNameCorrespondent) throws SQLException {

        ExternalOrg org;

        try {
            org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameCorrespondent);
        } catch (EDBObjectNotFound ex) {
            org = null;
        }

        if (org == null) {
            org = new ExternalOrg();
            org.setSystemName(systemNameCorrespondent);
            org.setName(nameCorrespondent);
            org.setUsesThickClient(true);
            org.setExchangeAgreement(localOrgExchange);
            org.setSendDocLog(true);
        } else {
            if (!nameCorrespondent.equals(org.getName())) {
                org.setName(nameCorrespondent);
            }
        }

        Session.getCoreManager().save(org);

        return org;
    }
}
