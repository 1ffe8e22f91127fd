/*
 * Reads organization descriptions from an XML file and updates every local organization in it
 * through OrgUpdater. setFile must be called before execute. For each local organization the steps
 * run in a fixed order: lookup, configuration with keys, folder access, user access, correspondent
 * groups, save, then external correspondents. Each step after the lookup catches its own
 * exception, logs it, raises an alert and lets the next step run. Only a failure in parsing, in
 * the lookup or in setting up the updater aborts the whole task with an UpdateException.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.update.tasks.xml.OrgUpgradeTaskSAXReader;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Задание для обновления настроек организации
 */
public class OrgUpgradeTask extends Task{
  /**
   * Локальный файл
   */
  private String file;

  /**
   * Установка локального файла
   *
   * @param _file Локальный файл
   */
  public void setFile(String _file){
    file = _file;
  }
  /**
   * Выполнение обновления
   *
   * @throws UpdateException ошибка обновления
   */
  public void execute() throws UpdateException{
    // Parsing comes first, so an unreadable file or an XML error aborts the task before any
    // database change.
    List orgs = parseFile();
    log("Обновление организаций...");
    for(Object anOrgs : orgs){
      try{
        OrgProperty orgProp = (OrgProperty) anOrgs;
        // Only local descriptions start an update. The full list goes along with them, so every
        // external correspondent in the file is processed once for each local organization.
        if(orgProp.isLocalOrg())
          upgredeOrg(orgProp, orgs);
      }catch(Exception e){
        throw new UpdateException(e);
      }
    }
  }
  /**
   * Обновление организации
   *
   * @param orgProperty    Настройки организации
   * @throws Exception  при ошибке базы данных
   */
  private void upgredeOrg(OrgProperty orgProperty, List orgs) throws Exception{
    LocalOrg.getLocalOrgList();
    log("Обновление организации...");
    OrgUpdater updater = new OrgUpdater(orgProperty);
    LocalOrg org = updater.getLocalOrg();
    
    log("Сохранение организации...");
    try{
      updater.configureLocalOrg(org);
    //Установка ключей для орг-ции  
      updater.setKeysForLocalOrg(org);
    }catch(Exception ex){
      log("Ошибка сохранения организации: " + ex, 0);
      Msg.message(Msg.ALERT, "Ошибка сохранения организации: " + ex);
      Msg.logStackTrace(ex);
    }

    log("Создание прав доступа к папкам...");
    try{
      updater.setOrgFolderAccess(org);
    }catch(Exception ex){
      log("Ошибка создания доступа: " + ex, 0);
      Msg.message(Msg.ALERT, "Ошибка создания доступа: " + ex);
      Msg.logStackTrace(ex);
    }

    log("Добавление доступа к организации...");
    try{
      updater.setLocalOrgAccess(org);
    }catch(Exception ex){
      log("Ошибка добавления прав на организацию: " + ex, 0);
      Msg.message(Msg.ALERT, "Ошибка добавления прав на организацию: " + ex);
      Msg.logStackTrace(ex);
    }

    log("Добавление группы корреспондентов организации");
    try{
      updater.setAbonentGroups(org);
    }catch(Exception ex){
      log("Ошибка добавления группы корреспондентов организации: " + ex, 0);
      Msg.message(Msg.ALERT, "Ошибка добавления группы корреспондентов организации: " + ex);
      Msg.logStackTrace(ex);
    }

    log("Сохранение организации");
    try{
      // The organization is saved again here, because setAbonentGroups only sets the groups on the
      // object.
      org.save();
    }catch(Exception ex){
      log("Ошибка сохранения организации: " + ex, 0);
      Msg.message(Msg.ALERT, "Ошибка сохранения организации: " + ex);
      Msg.logStackTrace(ex);
    }
    
    log("Добавление корреспондентов");
    try{
      // The whole list is passed on; setAbonentAccess skips the local descriptions in it.
      updater.setAbonentAccess(orgs);
    }catch(Exception ex){
      log("Ошибка добавления прав на корреспондентов: " + ex, 0);
      Msg.message(Msg.ALERT, "Ошибка добавления прав на корреспондентов: " + ex);
      Msg.logStackTrace(ex);
    }
  }
  /**
   * Разбор файла с настройками организаций
   *
   * @return Список настроек организаций
   * @throws UpdateException ошибка обновления
   */
  private List parseFile() throws UpdateException{
    // The reader receives the parent directory of the settings file.
    OrgUpgradeTaskSAXReader orgsReader = new OrgUpgradeTaskSAXReader(new File(file).getParent());
    try{
      FileInputStream in = new FileInputStream(new File(file));
      try{
        XMLReader xr = SAXTools.createReader(false, "");
        xr.setContentHandler(orgsReader);
        try{
          SAXTools.parse(xr, in);
        }finally{
          // The stream is closed in the finally block, even when parsing throws.
          in.close();
        }
      }catch(SAXParseException ex){
        // This detailed UpdateException is itself caught by the outer handler below and wrapped in
        // another UpdateException.
        throw new UpdateException("** Parsing error" + ", line " + ex.getLineNumber() +
                ", uri " + ex.getSystemId() + "   " + ex.getMessage(), ex);
      }
    }catch(Exception e){
      throw new UpdateException(e);
    }
    // Returns the parsed OrgProperty objects; execute casts each element to that type.
    return orgsReader.getOrgList();
  }
}
