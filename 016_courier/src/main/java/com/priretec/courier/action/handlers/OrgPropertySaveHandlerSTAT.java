/*
 * Imports a subscriber's settings from a document and saves them as organisations and abonent
 * groups. init fills the inherited settings and loads the provider properties. invoke then builds
 * the local organisation and the REG and TOGS external organisations, makes two abonent groups,
 * and links the groups to the organisation, its network and its users. The first failing step
 * reports through fail and ends the import, and a finished import offers to restart the program.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.proc.CardRecordUtils;
import com.priretec.courier.action.docedit.proc.save.SaveOrg;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.xml.stat.jaxb.AbonentStatCardrecordProperty;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.ExchangeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class OrgPropertySaveHandlerSTAT extends OrgPropertySaveHandlerBase {
    /**
     * Loaded in init and read in invoke for the name of the first abonent group.
     */
    private AbonentStatCardrecordProperty providerProperty;
    
    @Override
    public void init() {
        // Runs first so that the values assigned below are the ones in place once init returns.
        super.init();
        CHANGE_ORG_SYSTEMNAME = "PRIRETEC.00000000";
        DEFAULT_EXCHANGE_AGREMENT = Session.getSession().getCurrentOrg().getExchangeAgreement().getSystemName();
        setAbonentTransportType("CSCP");
        try {
            providerProperty = CardRecordUtils.getAbonentProperty(ExchangeUtil.getCommunicationStatement());
        } catch (Exception e) {
            // On failure init carries on with providerProperty left null.
            fail("Ошибка загрузки настроек провайдера: ", e);
        }
    }
    
    @Override
    public void invoke(DocContent dc) {
        // checkDoc takes no argument, so the document is handed over through the inherited field
        // before it runs.
        super.docContent = dc;
        // This name picks both the local organisation and its sign level.
        String newAbonentSystemName = dc.getField("SYSTEMNAME").getValue();
        if (!checkDoc()) return;
        SaveOrg saveOrg = new SaveOrg();
        
        // Формируем объект абонента
        LocalOrg localOrg = null;
        try {
            localOrg = saveLocalOrg(saveOrg, newAbonentSystemName,
                    CardRecordUtils.getSignLevelByOrgSystemName(newAbonentSystemName));
        } catch (Exception e) {
            fail("Ошибка настройки организации: " + dc.getField("NAME").getValue() + " !", e);
            return;
        }
        
        // Формируем объекты справочника СОС
        List<ExternalOrg> regOrgs = new ArrayList<>(1);
        try {
            // The registration organisation is looked up by REGSYSTEMNAME and saved with its own
            // sign level under certreg; the TOGS step below does the same with certtogs.
            regOrgs.add(saveExternalOrg(saveOrg,
                    Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(docContent.getField("REGSYSTEMNAME").getValue()),
                    CardRecordUtils.getSignLevelByOrgSystemName(docContent.getField("REGSYSTEMNAME").getValue()), "certreg"));
        } catch (Exception e) {
            fail("Ошибка настройки СОС: " + dc.getField("REGSYSTEMNAME").getValue() + " !", e);
            return;
        }
        
        // Формируем объекты справочника ТОГС
        List<ExternalOrg> togsOrgs = new ArrayList<>(1);
        try {
            togsOrgs.add(saveExternalOrg(saveOrg,
                    Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(docContent.getField("TOGSSYSTEMNAME").getValue()),
                    CardRecordUtils.getSignLevelByOrgSystemName(docContent.getField("TOGSSYSTEMNAME").getValue()), "certtogs"));
        } catch (Exception e) {
            fail("Ошибка настройки ТОГС: " + dc.getField("TOGSSYSTEMNAME").getValue() + " !", e);
            return;
        }
        
        // Формируем абонентские группы
        List<AbonentGroup> abonentGroups = new ArrayList<>(1);
        String sosAbonentGroupName = "";
        try {
            // If init could not load the provider settings, providerProperty is null here, and the
            // resulting exception is caught and reported below.
            sosAbonentGroupName = providerProperty.getCreateSetupFileProperty().getSosAbonentGroupName();
            abonentGroups.add(setAbonentGroup(
                    saveOrg, sosAbonentGroupName, regOrgs));
        } catch (Exception e) {
            fail("Ошибка настройки абонентской группы: " + sosAbonentGroupName + " !", e);
            return;
        }
        String abonentGroupTogsName = "";
        // Takes the system name of the first TOGS organisation, the single one added above, so the
        // second group is named after it.
        for (Org togsOrg : togsOrgs) {
            abonentGroupTogsName = togsOrg.getSystemName();
            break;
        }
        try {
            abonentGroups.add(setAbonentGroup(
                saveOrg, abonentGroupTogsName, togsOrgs));
        } catch (Exception e) {
            fail("Ошибка настройки абонентской группы: " + abonentGroupTogsName + " !", e);
            return;
        }
        
        // Устанавливаем связи для корреспондентов и групп
        try {
            // The three linking steps need both groups to exist; a failure in any of them skips
            // the rest and the restart prompt.
            saveOrg.setAbonentGroupToLocalOrg(localOrg, abonentGroups);
        } catch (SQLException e) {
            fail("Ошибка установки орагизации групп корреспондентов !", e);
            return;
        }
        try {
            saveOrg.setAbonentGroupToNetwork(localOrg, abonentGroups);
        } catch (Exception e) {
            fail("Ошибка установки способам связей орагизации групп корреспондентов!", e);
            return;
        }
        try {
            saveOrg.setAbonentGroupToUsers(abonentGroups);
        } catch (Exception e) {
            fail("Ошибка установки групп корреспондентов пользователям!", e);
            return;
        }
        // The dialog offers OK and Cancel; OK returns 0, which equals YES_OPTION, so choosing OK
        // ends the JVM with status 50, while Cancel or closing the dialog leaves it running.
        if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
                "Настройки абонента: " + dc.getField("NAME").getValue() + " успешно сохранены.\n" +
                "Для продолжения работы необходимо перезапустить программу!\n" +
                "Перезапустить программу сейчас?",
                "Импорт настроек", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
            System.exit(50);
        }
    }

    private void fail(final String msg, Exception ex) {
        // Shows the error to the user first, then writes the same message and exception to the
        // log.
        MsgBox.showErrorMessage(msg, ex);
        Log.error(msg, ex);
    }
}
