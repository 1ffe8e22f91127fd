/*
 * Walks the organisations read by parseFile and, for each one whose isLocalOrg flag is set,
 * configures its ExternalOrg through OrgUpdater, refreshes its keys through KeyUpdater, and then
 * adds it to every abonent group named in its properties. Groups the lookup fails to find are
 * created and saved first. Work runs in list order directly against the session's core manager, so
 * organisations handled before a failure keep their changes.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.update.tasks.jaxb.OrgProperty;
import com.priretec.courier.update.tasks.jaxb.PropertyTag;
import com.priretec.rupdate.pd.project.UpdateException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Обновление внешних организаций
 */
public class ExternalOrgUpgradeTask extends OrgUpgradeTask {

    /**
     * Выполняет обновление организаций и абонентов
     *
     * @throws UpdateException
     */
    @Override
    public void execute() throws UpdateException
    {
        // parseFile sits outside the try, so its exceptions reach the caller unwrapped; only
        // failures inside setAbonentAccess are wrapped in UpdateException.
        List orgs = parseFile();
        log("Обновление организаций...");
        try{
            setAbonentAccess(orgs);
        }
        catch( Exception e ){
            throw new UpdateException( e );
        }
    }

    /**
     * Установка свойств обработчиков для абонентов в соответствии с файлом свойств
     * Установка списка АГ организации
     * Настройка набора ключей
     * @param orgs
     * @throws Exception
     */
    public void setAbonentAccess( List orgs) throws Exception{
        for ( Object org : orgs ) {
            OrgProperty extOrgProperty = (OrgProperty) org;
            // Entries whose isLocalOrg is false are skipped and left unchanged.
            if (!extOrgProperty.isLocalOrg()) {
                continue;
            }
            // The org is configured before KeyUpdater runs on the same instance, and the group
            // steps below reuse that instance.
            OrgUpdater orgUpdater = new OrgUpdater(extOrgProperty, updatePath);
            ExternalOrg extOrg = orgUpdater.getExternalOrg(extOrgProperty);
            orgUpdater.configureExternalOrg(extOrg, extOrgProperty);
            KeyUpdater keyUpdater = new KeyUpdater(extOrg, extOrgProperty, updatePath);
            keyUpdater.execute();
            List<PropertyTag> abonentGroupsNamePropertyTags = extOrgProperty.getAbonentGroup();
            List<String> abonentGroupsName = new ArrayList<String>();
            for (PropertyTag propertyTag : abonentGroupsNamePropertyTags) {
                abonentGroupsName.add(propertyTag.getName());
            }
            if(!abonentGroupsName.isEmpty()) {
                AbonentGroup abonentGroup = null;
                for (String abonentGroupName : abonentGroupsName) {
                    try {
                        // An SQLException from the lookup is taken as a missing group, so a new
                        // group with that name is saved and used instead.
                        abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(abonentGroupName);
                    } catch (SQLException ex) {

                        abonentGroup = new AbonentGroup(abonentGroupName);
                        Session.getCoreManager().save(abonentGroup);
                    }                                

                    // The org is added to each listed group in turn.
                    if(abonentGroup!=null) {
                        // The group's full member list is read, extended by this org only when
                        // absent, and written back whole with setAbonents before the group itself
                        // is saved. A group named twice in the properties therefore gets the org
                        // only once.
                        List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
                        if(!abonents.contains(extOrg)) {
                            abonents.add(extOrg);
                        }
                        Session.getCoreManager().getOrgManager().setAbonents(abonentGroup, abonents);
                        Session.getCoreManager().save(abonentGroup);
                    } else {
                        throw new Exception("Ошибка получения группы корреспондентов");
                    }
                }
            }
        }
    }
}
