package com.priretec.courier.ext.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.update.tasks.AbstractDBUpdateTask;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.util.Utility;
import com.priretec.util.fs.Path;

import java.io.File;
import java.util.Iterator;

import org.apache.tools.ant.Project;

/**
 * Ant task that applies only the first parsed OrgDoc; any further documents are not read.
 */
public class UpdateClient extends AbstractDBUpdateTask {
    private String fileName; // имя файла с данными для обновления

    public void setFilename(String _fileName) {
        fileName = _fileName;
    }

    @Override
    public void transactionExecute() throws Exception {
        DictRegistry.load(Session.getSession().getConfig()); // начинаем с загрузки справочников

        log("Загрузили справочники");

        // разобрали xml в документы
        File file = Path.resolveFile(fileName, project.getBaseDir());
        OrgDocParser parser = new OrgDocParser();
        parser.runParse(file);

        log("Прочитали конфигурацию");

        // загружаем список локальных организаций
        Session.getCoreManager().getOrgManager().getLocalOrgList();

        log("Загрузили список локальных организаций");

        Iterator<OrgDoc> orgDocs = parser.getOrgDocs();
        OrgUpdater updater;
        if (orgDocs.hasNext()) {
            log("Обновление организации...");
            // A relative File resolves against the JVM working directory, not the project base
            // directory used for fileName.
            updater = new OrgUpdater((OrgDoc) orgDocs.next(), new File("Config/orgUpdate.xml"));

            // работаем исключительно с локальными организациями
            LocalOrg org = updater.getLocalOrg();

            // сохраняем и конфигурируем настройки организации
            log("Сохранение организации...");
            // Each later step has its own catch, so a failure is logged at MSG_ERR and the later
            // steps still run. A failure here is logged and rolls the whole transaction back, since
            // the later steps need the saved organization and its exchange agreement.
            try {
                updater.configureLocalOrg(org);
                updater.setCryptoKeysForLocalOrg(org);
            } catch (Exception ex) {
                log("Ошибка сохранения организации: " + Utility.getStackTraceAsString(ex), Project.MSG_ERR);
                throw ex;
            }

            // предоставляем доступ к папке
            log("Создание прав доступа к папкам...");
            try {
                // Runs after configureLocalOrg, which saves the root folder of a new organization.
                updater.setOrgFolderAccess(org);
            } catch (Exception ex) {
                log("Ошибка создания доступа: " + Utility.getStackTraceAsString(ex), Project.MSG_ERR);
            }

            // добавляем локальную организацию пользователям
            log("Добавление доступа к организации...");
            try {
                updater.setLocalOrgAccess(org);
            } catch (Exception ex) {
                log("Ошибка добавления прав на организацию: " + Utility.getStackTraceAsString(ex), Project.MSG_ERR);
            }

            // добавляем названного корреспондента локальной организации
            log("Доступ к корреспондентам...");
            try {
                updater.setAbonentAccess(org);
            } catch (Exception ex) {
                log("Ошибка добавления прав на корреспондентов: " + Utility.getStackTraceAsString(ex), Project.MSG_ERR);
            }

            log("Назначение подписей...");
            try {
                updater.setSignKeysForLocalOrg(org);
            } catch (Exception ex) {
                log("Ошибка назначения подписей: " + Utility.getStackTraceAsString(ex), Project.MSG_ERR);
            }

            // обновляем справочники, если требуется
            log("Обновление справочников...");
            try {
                // Runs last and uses the system name set in configureLocalOrg.
                updater.updateDicts(org);
            } catch (Exception ex) {
                log("Ошибка обновления справочников: " + Utility.getStackTraceAsString(ex), Project.MSG_ERR);
            }
        }
    }
}
