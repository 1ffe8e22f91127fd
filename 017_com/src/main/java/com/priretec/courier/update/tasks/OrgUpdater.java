/*
 * Applies one organization description to the database. It finds or creates the local organization
 * and external correspondents, renames them, installs keys through KeyUpdater, and grants folder,
 * organization and correspondent-group access. Each lookup tries the replaced system name first,
 * then the organization's own system name, and only then creates a new object, so a rerun reuses
 * existing records. Wherever a name list in a description is null or empty, the grant covers every
 * group or user in the database instead. Local-organization methods read the description given to
 * the constructor, and external ones take their description per call.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.admin.NewOrg;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no database objects itself: callers pass in the LocalOrg obtained from getLocalOrg, and
 * OrgUpgradeTask decides the order of the steps.
 */
public class OrgUpdater{
  /**
   * Свойства обновляемой организации
   */
  private OrgProperty localOrgProperty;

  /**
   * @param orgProperty Описание обновляемой организации
   */
  public OrgUpdater(OrgProperty orgProperty){
    this.localOrgProperty = orgProperty;
  }
  /**
   * Получение внешней организации; если она не найдена, создаётся новая
   *
   * @return Внешняя организация
   * @throws Exception при ошибке получения организации
   */
  private ExternalOrg getExternalOrg(OrgProperty extOrgProperty) throws Exception{
    ExternalOrg extOrg;
    try{
      // The name of the organization being replaced is looked up first, so an existing record is
      // taken over and later renamed by configureExternalOrg instead of a second record being
      // created.
      extOrg = ExternalOrg.getExternalOrgBySystemName(extOrgProperty.getReplaceOrg());
    }catch(EDBObjectNotFound ex){
      try{
        extOrg = ExternalOrg.getExternalOrgBySystemName(extOrgProperty.getOrgSystemName());
      }catch(EDBObjectNotFound e){
        // A new ExternalOrg is built only when neither name is found; it is not saved here but by
        // configureExternalOrg, which setAbonentAccess calls next.
        extOrg = new ExternalOrg(extOrgProperty.getOrgSystemName(), extOrgProperty.getOrgName(), ExchangeAgreement.getExchangeAgreement(extOrgProperty.getExchangeAgreement()));
      }
    }
    return extOrg;
  }
  /**
   * Получение локальной организации; если она не найдена, читается из XML
   *
   * @return Локальная организация
   * @throws Exception при ошибке получения организации
   */
  LocalOrg getLocalOrg() throws Exception{
    LocalOrg localOrg;
    try{
      localOrg = LocalOrg.getLocalOrgBySystemName(localOrgProperty.getReplaceOrg());
    }catch(EDBObjectNotFound ex){
      try{
        localOrg = LocalOrg.getLocalOrgBySystemName(localOrgProperty.getOrgSystemName());
      }catch(EDBObjectNotFound e){
        // This is the fallback when neither name exists: courier.cfg becomes the process-wide
        // default configuration before NewOrg.readXML runs, and its result is cast to LocalOrg.
        ConfigProp prop = new ConfigProp("courier.cfg");
        ConfigProp.setDefaultConfig(prop);
        localOrg = (LocalOrg)NewOrg.readXML(false);
      }
    }
    return localOrg;
  }
  /**
   * Настройка локальной организации
   *
   * @param org Локальная организация
   * @throws Exception при ошибке базы данных
   */
  public void configureLocalOrg(LocalOrg org) throws Exception{
    // System and display names are overwritten from the description, so an organization found
    // under its replaced name ends up carrying the new name.
    org.setSystemName(localOrgProperty.getOrgSystemName());
    org.setName(localOrgProperty.getOrgName());
    org.setExchangeAgreement(ExchangeAgreement.getExchangeAgreement(localOrgProperty.getExchangeAgreement()));

    // The root folder also carries the organization's display name; it is saved on its own, before
    // the organization itself.
    RootFolder f = org.getRootFolder();
    f.setName(localOrgProperty.getOrgName());
    f.save();
    org.save();
  }
  /**
   * Установка ключей для локальной организации
   *
   * @param org Локальная организация
   * @throws UpdateException ошибка обновления
   * @throws SQLException    при ошибке базы данных
   */
  public void setKeysForLocalOrg(LocalOrg org) throws UpdateException, SQLException{
    // Key installation is delegated to KeyUpdater with the same description; OrgUpgradeTask calls
    // this right after configureLocalOrg, inside the same try block.
    KeyUpdater keyUpdater = new KeyUpdater(org, localOrgProperty);
    keyUpdater.execute();
  }
  /**
   * Установка прав доступа к папке
   *
   * @param org Локальная организация
   * @throws SQLException при ошибке базы данных
   */
  void setOrgFolderAccess(LocalOrg org) throws SQLException{
    DBMS db = Folder.getDBMS();
    Folder folder = org.getRootFolder();
    List usersGroupName = localOrgProperty.getUsersGroupName();
    // With no group names given, every user group in the database gets access to the root folder.
    if(usersGroupName == null || usersGroupName.isEmpty()){
      List usersGroup = UserGroup.getUserGroupList();
      for(Object aUsersGroup : usersGroup){
        UserGroup group = (UserGroup) aUsersGroup;
        FolderACL acl = FolderACL.getFolderACL(db, group);
        FolderACL.AccessControl ac = acl.getAccessControl(folder);
        // A group that already has an entry for this folder is left untouched whatever its level;
        // only a new entry is created at level 2, and only that group's ACL is saved.
        if(ac == null){
          ac = new FolderACL.AccessControl(folder);
          ac.setAccessLevel(2);
          acl.addAccessControl(ac);
          acl.save(db, group);
        }
      }
    }else{
      for(Object aUsersGroupName : usersGroupName){
        // Named groups are looked up one by one and treated the same way as in the branch above.
        UserGroup userGroup = UserGroup.getUserGroupByName((String) aUsersGroupName);
        FolderACL acl = FolderACL.getFolderACL(db, userGroup);
        FolderACL.AccessControl ac = acl.getAccessControl(folder);
        if(ac == null){
          ac = new FolderACL.AccessControl(folder);
          ac.setAccessLevel(2);
          acl.addAccessControl(ac);
          acl.save(db, userGroup);
        }
      }
    }
  }
  /**
   * Установка прав доступа пользователей к организации
   *
   * @param org Локальная организация
   * @throws SQLException при ошибке базы данных
   */
  void setLocalOrgAccess(LocalOrg org) throws SQLException{
    List usersSystemName = localOrgProperty.getUsersSystemName();
    // With no user names given, the organization is granted to every user in the database.
    if(usersSystemName == null || usersSystemName.isEmpty()){
      List users = User.getUserList();
      for(Object user : users){
        User u = (User) user;
        List orgs = LocalOrg.getLocalOrgsByUser(u);
        // The user's current organization list is extended and written back whole through
        // AccessManager; a user who already has the organization causes no write.
        if(!orgs.contains(org)){
          orgs.add(org);
          AccessManager.setAccess("LocalOrg", u, orgs);
        }
      }
    }
    else{
      for(Object aUsersSystemName : usersSystemName){
        User user = User.getUserBySystemName((String) aUsersSystemName);
        List orgs = LocalOrg.getLocalOrgsByUser(user);
        if(!orgs.contains(org)){
          orgs.add(org);
          AccessManager.setAccess("LocalOrg", user, orgs);
        }
      }
    }
  }
  /**
   * Добавление корреспондентов в группы корреспондентов
   *
   * @param orgs Список описаний организаций
   * @throws Exception при ошибке базы данных
   */
  public void setAbonentAccess(List orgs) throws Exception{
    for(Object o : orgs){
      OrgProperty extOrgProperty = (OrgProperty) o;
      // Local descriptions in the mixed list are skipped, so only external correspondents are
      // handled here.
      if(extOrgProperty.isLocalOrg()){
        continue;
      }
      // The order is find or create, then rename and save, then install keys, so KeyUpdater always
      // gets an organization that configureExternalOrg has already saved.
      ExternalOrg extOrg = getExternalOrg(extOrgProperty);
      configureExternalOrg(extOrg, extOrgProperty);

      // Установим ключи для корреспондента
      KeyUpdater keyUpdater = new KeyUpdater(extOrg, extOrgProperty);
      keyUpdater.execute();
      
      List abonentGroupsName = extOrgProperty.getAbonentGroupName();
      // With no group names given, the correspondent is added to every correspondent group.
      if(abonentGroupsName == null || abonentGroupsName.isEmpty()){
        List abonentGroups = AbonentGroup.getAbonentGroups();
        for(Object abonentGroup1 : abonentGroups){
          AbonentGroup abonentGroup = (AbonentGroup) abonentGroup1;
          List abonents = abonentGroup.getAbonents();
          if(!abonents.contains(extOrg)){
            abonents.add(extOrg);
          }
          // The group is written back and saved even when the correspondent was already a member.
          abonentGroup.setAbonents(abonents);
          abonentGroup.save();
        }
      }else{
        for(Object anAbonentGroupsName : abonentGroupsName){
          String abonentGroupName = (String) anAbonentGroupsName;
          AbonentGroup abonentGroup = AbonentGroup.getAbonentGroup(abonentGroupName);
          List abonents = abonentGroup.getAbonents();
          if(!abonents.contains(extOrg)){
            abonents.add(extOrg);
          }
          abonentGroup.setAbonents(abonents);
          abonentGroup.save();
        }
      }
    }
  }
  /**
   * Настройка внешней организации
   *
   * @param org Внешняя организация
   * @throws SQLException при ошибке базы данных
   */
  void configureExternalOrg(ExternalOrg org, OrgProperty extOrgProperty) throws SQLException{
    org.setName(extOrgProperty.getOrgName());
    org.setSystemName(extOrgProperty.getOrgSystemName());
    // Thin and thick client flags are always set as opposites, both driven by the single
    // web-client flag.
    org.setUsesThinClient(extOrgProperty.isWebClient());
    org.setUsesThickClient(!extOrgProperty.isWebClient());
    org.setExchangeAgreement(ExchangeAgreement.getExchangeAgreement(extOrgProperty.getExchangeAgreement()));

    // Если задан e-mail
    if(extOrgProperty.getEmail() != null){
      // Добавим e-mail корреспонденту
      NetworkAddress networkAddr = new NetworkAddress(org);
      // The address is bound to the transport network found under the name "Email" and saved
      // before the organization.
      networkAddr.setTransportNetwork(TransportNetwork.getTransportNetworByName("Email"));
      networkAddr.setAddress(extOrgProperty.getEmail());
      networkAddr.save();
    }
    org.save();
  }
  /**
   * Установка групп корреспондентов организации
   *
   * @param org Локальная организация
   * @throws SQLException при ошибке базы данных
   */
  public void setAbonentGroups(LocalOrg org) throws SQLException{
    List abonentGroupsName = localOrgProperty.getAbonentGroupName();
    // With no group names, the organization is linked to every correspondent group; otherwise the
    // groups are looked up by name and kept in the order given. The organization is not saved
    // here, and OrgUpgradeTask saves it next.
    if(abonentGroupsName == null || abonentGroupsName.isEmpty()){
      org.setAbonentGroups(AbonentGroup.getAbonentGroups());
    }else{
      List abonentGroups = new ArrayList();
      for(Object anAbonentGroupsName : abonentGroupsName){
        String abonentGroupName = (String) anAbonentGroupsName;
        AbonentGroup abonentGroup = AbonentGroup.getAbonentGroup(abonentGroupName);
        abonentGroups.add(abonentGroup);
      }
      org.setAbonentGroups(abonentGroups);
    }
  }
}
