/*
 * Saves imported organization settings from an edited document and binds the local org to the
 * registrar and the UPFR org. invoke runs its steps in a fixed order: the local org, the two
 * external orgs, one abonent group for each external org, and then the groups' bindings to the
 * local org, its networks and the users. When a step fails, its error is shown and logged and
 * invoke returns. Earlier steps are not undone. After every step succeeds, the user is asked
 * whether to exit the program so the settings take effect.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.proc.save.SaveOrg;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class OrgPropertySaveHandlerPFR extends OrgPropertySaveHandlerBase {

    /**
     * These sign type names go to the save steps: CLIENT for the local org, SOS for the registrar
     * and SERVER_ORG for the UPFR org. The recipient list name receives only the UPFR group.
     */
    private String CLIENT_SIGN_TYPE = "руководитель";
    private String SERVER_ORG_SIGN_TYPE = "представительПФР";
    private String SOS_SIGN_TYPE = "провайдер";
    private String SERVER_ORG_RECEPIENT_LIST = "Список рассылки для Пенсионного фонда";

    public OrgPropertySaveHandlerPFR() {
    }

    @Override
    public void init() {
        super.init();
        // The base init runs first, so these three assignments override whatever it set.
        CHANGE_ORG_SYSTEMNAME = "000-000-000000";
        DEFAULT_EXCHANGE_AGREMENT = Session.getSession().getCurrentOrg().getExchangeAgreement().getSystemName();
        setAbonentTransportType("CSCP");
    }

    public void invoke(DocContent dc) {
        // The later REGSYSTEMNAME, UPFRSYSTEMNAME, REGNAME and UPFRNAME reads go through this
        // inherited field, so it must be set before them.
        super.docContent = dc;
        String newAbonentSystemName = dc.getField("SYSTEMNAME").getValue();
        if (!checkDoc()) {
            return;
        }
        // The same SaveOrg instance is used by every step below.
        SaveOrg saveOrg = new SaveOrg();
        LocalOrg localOrg;
        try {
            localOrg = saveLocalOrg(saveOrg, newAbonentSystemName, CLIENT_SIGN_TYPE);
        }
        catch (Exception e) {
            String msg = "Ошибка настройки организации: " + dc.getField("NAME").getValue() + " !";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        // This one-element list is handed to setAbonentGroup together with the REGNAME group name.
        List<ExternalOrg> regOrgs = new ArrayList<ExternalOrg>(1);
        try {
            // The external org is looked up by the system name in the document, then saved with
            // its sign type and the certreg name.
            regOrgs.add(saveExternalOrg(saveOrg,
                                        Session.getCoreManager().getOrgManager().
                                        getExternalOrgBySystemName(docContent.getField("REGSYSTEMNAME").getValue()),
                                        SOS_SIGN_TYPE,
                                        "certreg"));
        }
        catch (Exception e) {
            String msg = "Ошибка настройки регистратора: " + dc.getField("REGSYSTEMNAME").getValue() + " !";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        List<ExternalOrg> upfrOrgs = new ArrayList<ExternalOrg>(1);
        try {
            upfrOrgs.add(saveExternalOrg(saveOrg,
                                         Session.getCoreManager().getOrgManager().
                                         getExternalOrgBySystemName(docContent.getField("UPFRSYSTEMNAME").getValue()),
                                         SERVER_ORG_SIGN_TYPE,
                                         "certupfr"));
        }catch (Exception e) {
            String msg = "Ошибка настройки УПФР: " + dc.getField("UPFRSYSTEMNAME").getValue()+ " !";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        List<AbonentGroup> abonentGroups = new ArrayList<AbonentGroup>(1);
        try {
            abonentGroups.add(setAbonentGroup(saveOrg, docContent.getField("REGNAME").getValue(), regOrgs));
        }
        catch (Exception e) {
            String msg = "Ошибка настройки абонентской группы: " + docContent.getField("REGNAME").getValue()+" !";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        try {
            // Only the UPFR group is added to the named recipient list. It is appended after the
            // registrar group, so abonentGroups holds the registrar group first and the UPFR group
            // second.
            AbonentGroup upfrAbonentGroup = setAbonentGroup(saveOrg, docContent.getField("UPFRNAME").getValue(), upfrOrgs);
            saveOrg.setAbonentGroupToRecepientList(upfrAbonentGroup, SERVER_ORG_RECEPIENT_LIST);
            abonentGroups.add(upfrAbonentGroup);
        }
        catch (Exception e) {
            String msg = "Ошибка настройки абонентской группы: " + docContent.getField("UPFRNAME").getValue()+" !";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        try {
            // Only SQLException is caught here, so any unchecked exception from this call leaves
            // invoke without the message box.
            saveOrg.setAbonentGroupToLocalOrg(localOrg, abonentGroups);
        }
        catch (SQLException e) {
            String msg = "Ошибка установки организации группы корреспондентов !";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        try {
            saveOrg.setAbonentGroupToNetwork(localOrg, abonentGroups);
        }catch (Exception e){
            String msg = "Ошибка установки способам связей организации группы корреспондентов!";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        try {
            saveOrg.setAbonentGroupToUsers(abonentGroups);
        }
        catch (Exception e) {
            String msg = "Ошибка установки групп корреспондентов пользователям!";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
            return;
        }
        // OK exits the JVM with status 50. Cancel keeps the program running, and the message
        // states that a restart is required.
        if (JOptionPane.showConfirmDialog(UITools.
                getActiveWindow(),
                "Настройки абонента: " + newAbonentSystemName + " успешно сохранены.\nДля продолжения работы необходимо перезапустить программу!" +
                "\nПерезапустить программу сейчас?", "Импорт настроек", JOptionPane.OK_CANCEL_OPTION) ==
                JOptionPane.OK_OPTION) {
            System.exit(50);
        }
    }

}
