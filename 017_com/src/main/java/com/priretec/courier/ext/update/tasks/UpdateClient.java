/*
 * Update task that reads a client data file from the project's upgrade.dir and applies each
 * organization document in it through its own OrgUpdater. It first points the database layer at
 * the project's courier.database bean and loads the dictionary registry. For each document it then
 * runs a fixed sequence: save the organization and its crypto keys, folder access, user access,
 * abonent access, local sign keys, dictionaries.
 */
package com.priretec.courier.ext.update.tasks;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.Msg;

import java.io.File;
import java.util.Iterator;

public class UpdateClient extends Task
{
	private String fileName;

	/**
	 * Relative path, resolved against the process working directory.
	 */
	static File getConfigFile()
	{
		return new File("Config/orgUpdate.xml");
	}
	
	public UpdateClient()
	{
	}

	/**
	 * Name of the data file, resolved against the upgrade.dir property in execute.
	 */
	public void setFilename(String _fileName)
	{
		this.fileName = _fileName;
	}

	public void execute() throws UpdateException
	{
		// Installed as the system and object database before any organization or dictionary lookup
		// below, none of which is passed a connection.
		DBMS db = (DBMS)project.getUserBean("courier.database");
		DBMS.setSystemDBMS(db);
		DBMSObject.setDBMS(db);
		try {
			DictRegistry.load(ConfigProp.getDefaultConfig());
			String upgradeDir = project.getProperty("upgrade.dir");
			File file = new File(upgradeDir, fileName);
			OrgDocParser parser = new OrgDocParser();
			log("Чтение "+file);
			parser.runParse(file);
//
//	Обновление организации
//
			LocalOrg.getLocalOrgList();
			log("Обновление организаций...");
			LocalOrg org;
			Iterator it = parser.getOrgDocs();
			while(it.hasNext()) {
				// Each updater reads the config file again in its constructor.
				OrgUpdater updater = new OrgUpdater((OrgDoc)it.next());
				// Either an existing organization or a new one from NewOrg, which the next step
				// names and saves.
				org = updater.getLocalOrg();
   		
       	 		log("Сохранение организации...");
       	 		// Each later step has its own try so that one failure is logged and the rest still
       	 		// run. A failure to save the org stops the run, since the later steps need it saved.
       	 		try {
   		 			updater.configureLocalOrg(org);
   					// Runs after configureLocalOrg because the crypto algorithm comes from the
   					// exchange agreement set there.
   					updater.setCryptoKeysForLocalOrg(org);
	                    
       	 		} catch(Exception ex) {
       	 			log("Ошибка сохранения организации: "+ex, 0);
       	 			Msg.message(Msg.ALERT,
       	 						"Ошибка сохранения организации: "+ex);
       	 			Msg.logStackTrace(ex);
       	 			throw ex;
       	 		}
log("Создание прав доступа к папкам...");
       	 		try {
	       	 		updater.setOrgFolderAccess(org);
	
	       	 	} catch(Exception ex) {
	       	 		log("Ошибка создания доступа: "+ex, 0);
	       	 		Msg.message(Msg.ALERT, 
	       	 				"Ошибка создания доступа: "+ex);
	       	 		Msg.logStackTrace(ex);
	       	 	}

log("Добавление доступа к организации...");
	       	 	try {
   		 			updater.setLocalOrgAccess(org);
	                    
	       	 	} catch(Exception ex) {
	       	 		log("Ошибка добавления прав на организацию: "+ex,
	       	 				0);
	       	 		Msg.message(Msg.ALERT,
	       	 				"Ошибка добавления прав на организацию: "+ex);
	       	 		Msg.logStackTrace(ex);
	       	 	}

log("Доступ к корреспондентам...");
	       	 	try {
   		 			// Also creates or configures the bank organization and its keys, not only
   		 			// access rights.
   		 			updater.setAbonentAccess(org);
	       	 	} catch(Exception ex) {
	       	 		log("Ошибка добавления прав на корреспондентов: "+ex,
	       	 				0);
	       	 		Msg.message(Msg.ALERT,
	       	 				"Ошибка добавления прав на корреспондентов: "+ex);
	       	 		Msg.logStackTrace(ex);
	       	 	}

log("Назначение подписей...");
	       	 	try {
	       	 		updater.setSignKeysForLocalOrg(org);
	       	 	} catch(Exception ex) {
	       	 		log("Ошибка назначения подписей: "+ex, 0);
	       	 		Msg.message(Msg.ALERT, 
	       	 				"Ошибка назначения подписей: "+ex);
	       	 		Msg.logStackTrace(ex);
	       	 	}
   		 	
   		 		log("Обновление справочников...");
	       	 	try {
       				updater.updateDicts(org);
   		 		} catch(Exception ex) {
       	 			log("Ошибка обновления справочников: "+ex, 0);
       	 			Msg.message(Msg.ALERT, 
       	 					"Ошибка обновления справочников: "+ex);
       	 			Msg.logStackTrace(ex);
       	 		}
			}
		} catch(Exception ex) {
			// Reached for any failure outside the per-step handlers; it stops processing of the
			// remaining documents.
			throw new UpdateException("Ошибка при обновлении данных клиента", 
											 		ex);
		}
	}
}
