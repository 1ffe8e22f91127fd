package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Задача для добавления, удаления и изменения сетевых адресов организаций
 */
public class UpdateNetworkAddresses extends Task {

    /**
     * Имя файла, в котором указано, какие сетевые адреса необходимо добавить,
     * удалить или изменить
     */
    private String filename;

    /**
     * Задает имя файла, в котором указано, какие сетевые адреса необходимо
     * добавить, удалить или изменить
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Список сетевых аддресов для добавления
     */
    private List<TaskProperty> addList = new ArrayList<TaskProperty>(1);

    /**
     * Список сетевых аддресов для удаления
     */
    private List<TaskProperty> deleteList = new ArrayList<TaskProperty>(1);

    /**
     * Список сетевых аддресов для изменения
     */
    private List<TaskProperty> changeList = new ArrayList<TaskProperty>(1);

    /**
     * Название тэга, описывающего добавление сетевых аддресов
     */
    private static final String ATTR_TAG_ADD = "add";

    /**
     * Название тэга, описывающего удаление сетевых аддресов
     */
    private static final String ATTR_TAG_DELETE = "del";

    /**
     * Название тэга, описывающего изменение сетевых аддресов
     */
    private static final String ATTR_TAG_CHANGE = "change";

    /**
     * Выполняет задачу на обновление сетевых аддресов организаций
     */
    @Override
    public void execute() throws UpdateException {
        //вычитывание данных из файла задания
        readFile();
    }

    /**
     * Вычитывает данные для обновления сетевых аддресов из файла задания
     *
     * @exception UpdateException ошибка при чтении файла задания
     */
    protected void readFile() throws UpdateException {
        // The task file is looked up under the project property upgrade.dir, not the base
        // directory, with filename appended as given.
        File file = new File(project.getProperty("upgrade.dir") + File.separator + filename);
        if (!file.exists()) {
            throw new UpdateException("Файл с задание для обновления адресов не найден! " + filename);
        }
        Document document = null;
        try {
            document = DOMTools.createDocument(false, file);
        } catch (IOException ex) {
            throw new UpdateException("Ошибка при открытии файла с обновлением адресов " + filename, ex);
        } catch (ParserConfigurationException ex) {
            throw new UpdateException("Ошибка при чтении файла с обновлением адресов " + filename, ex);
        } catch (SAXException ex) {
            throw new UpdateException("Ошибка при чтении файла с обновлением адресов " + filename, ex);
        }
        Element firstElement = document.getDocumentElement();

        // Parsing and filling all three lists finish before the first database change.
        setTask(firstElement, ATTR_TAG_ADD, addList);
        setTask(firstElement, ATTR_TAG_DELETE, deleteList);
        setTask(firstElement, ATTR_TAG_CHANGE, changeList);

        // The lists always run in the order add, delete, change, each wrapped on its own. A
        // failure in a later list leaves the earlier lists' changes saved. Inside a list, entries
        // before the failing one are already applied, because each entry is checked only when its
        // turn comes.
        try {
            update(addList, ATTR_TAG_ADD);
        } catch (Exception ex) {
            throw new UpdateException("Ошибка при добавлении адресов " + filename, ex);
        }
        try {
            update(deleteList, ATTR_TAG_DELETE);
        } catch (Exception ex) {
            throw new UpdateException("Ошибка при удалении адресов " + filename, ex);
        }
        try {
            update(changeList, ATTR_TAG_CHANGE);
        } catch (Exception ex) {
            throw new UpdateException("Ошибка при изменении адресов " + filename, ex);
        }
    }

    /**
     * Обновляет адреса в БД
     *
     * @param taskProperties список сетевых адресов
     * @param taskType тип операции (Добавление, удаление, изменение)
     * @throws Exception ошибка при обновлении адреса
     */
    protected void update(List<TaskProperty> taskProperties, String taskType) throws Exception {
        // Each call points both the core manager and the system-wide DBMS at the project's
        // courier.database bean before any lookup.
        DBMS db = (DBMS) project.getUserBean("courier.database");
        Session.getCoreManager().setDBMS(db);
        DBMS.setSystemDBMS(db);
        for (TaskProperty taskProperty : taskProperties) {
            Org org = Session.getCoreManager().getOrgManager().getOrgBySystemName(taskProperty.getOrgName());
            if (taskProperty.getOrgName() == null || taskProperty.getOrgName().length() == 0) {
                throw new UpdateException("В задании " + taskType + " не указана организация!");
            }
            if (taskProperty.getTransportName() == null || taskProperty.getTransportName().length() == 0) {
                throw new UpdateException("В задании " + taskType + " для организации " + taskProperty.getOrgName() + " не указан тип транспорта!");
            }
            if (ATTR_TAG_ADD.equals(taskType)) {
                // Add needs a non-empty param. The new address is saved with setExist(false) and
                // the transport network named by transportName.
                if (taskProperty.getParam() == null || taskProperty.getParam().length() == 0) {
                    throw new UpdateException("В задании " + taskType + " для организации " + taskProperty.getOrgName() + " не указан параметр!");
                }
                NetworkAddress networkAddress = new NetworkAddress(org);
                networkAddress.setAddress(taskProperty.getParam());
                TransportNetwork transportNetwork = Session.getCoreManager().getNetworkManager().getTransportNetworByName(taskProperty.getTransportName());
                networkAddress.setExist(false);
                networkAddress.setTransportNetwork(transportNetwork);
                Session.getCommonManager().save(networkAddress);
            }
            if (ATTR_TAG_CHANGE.equals(taskType) || ATTR_TAG_DELETE.equals(taskType)) {
                List<NetworkAddress> networkAddresses = Session.getCoreManager().getNetworkManager().getNetworkAddressListByOrg(org);
                for (NetworkAddress networkAddress : networkAddresses) {
                    // Delete and change act on every address of the org whose org system name and
                    // transport name both match, ignoring case, so several matches are all
                    // handled.
                    if (taskProperty.getOrgName().equalsIgnoreCase(networkAddress.getOrg().getSystemName())
                            && taskProperty.getTransportName().equalsIgnoreCase(networkAddress.getTransportNetwork().getName())) {
                        if (ATTR_TAG_DELETE.equals(taskType)) {
                            // A non-empty param limits the delete to addresses equal to it,
                            // compared with case.
                            if (taskProperty.getParam() != null && taskProperty.getParam().length() != 0) {
                                if (!networkAddress.getAddress().equals(taskProperty.getParam())) {
                                    continue;
                                }
                            }
                            Session.getCommonManager().delete(networkAddress);
                            continue;
                        }
                        if (ATTR_TAG_CHANGE.equals(taskType)) {
                            if (taskProperty.getOldParam() == null) {
                                continue;
                            }
                            // An empty oldParam matches every address of that org and transport,
                            // so all of them receive param as their new address.
                            if (taskProperty.getOldParam() != null && taskProperty.getOldParam().length() != 0) {
                                if (!networkAddress.getAddress().equals(taskProperty.getOldParam())) {
                                    continue;
                                }
                            }
                            // The address is set to param as given, without the non-empty check
                            // that add applies.
                            networkAddress.setAddress(taskProperty.getParam());
                            Session.getCommonManager().save(networkAddress);
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Выгружает задание из XML в TaskProperty
     *
     * @param firstElement элемент XML, содержащий в себе тэг, описывающий
     * задание
     * @param attrTag тэг, описывающий задание (add, del, change)
     * @param properties список заданий
     */
    private void setTask(Element firstElement, String attrTag, List<TaskProperty> properties) {
        // getElementsByTagName matches elements at any depth in document order, not only direct
        // children of the root.
        NodeList xList = firstElement.getElementsByTagName(attrTag);
        for (int i = 0; i < xList.getLength(); i++) {
            Element xf = (Element) xList.item(i);
            // DOM returns an empty string for an absent attribute, and update treats that the same
            // as a missing value.
            String orgName = xf.getAttribute("orgName");
            String transportName = xf.getAttribute("transportName");
            String param = xf.getAttribute("param");
            String oldParam = xf.getAttribute("oldParam");
            TaskProperty taskProperty = new TaskProperty(orgName, transportName, param, oldParam);
            properties.add(taskProperty);
        }
    }

    /**
     * Класс, описывающий операции над сетевыми аддресами
     */
    private class TaskProperty {

        /**
         * Псевдоним организации
         */
        private String orgName;

        /**
         * Псевдоним транспорта
         */
        private String transportName;

        /**
         * Сетевой адрес организации. В зависимости от типа задания, он
         * указывает, какой добавить, удалить или изменить новый адрес. При
         * удалении значение параметра может быть пустой строкой, что означает -
         * у организации должны удалиться все аддреса с указанным типом
         * транспорта
         */
        private String param;

        /**
         * Необязательный параметр, задает старое значение сетевого адреса,
         * который требуется заменить на параметр param
         */
        private String oldParam;

        /**
         * Создает экземпляр класса
         *
         * @param orgName Псевдоним организации
         * @param transportName Псевдоним транспорта
         * @param param Сетевой адрес организации. В зависимости от типа
         * задания, он указывает, какой добавить, удалить или изменить новый
         * адрес. При удалении значение параметра может быть пустой строкой, что
         * означает - у организации должны удалиться все аддреса с указанным
         * типом транспорта
         * @param oldParam Необязательный параметр, задает старое значение
         * сетевого адреса, который требуется заменить на параметр param
         */
        public TaskProperty(String orgName, String transportName, String param, String oldParam) {
            this.orgName = orgName;
            this.transportName = transportName;
            this.param = param;
            this.oldParam = oldParam;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getTransportName() {
            return transportName;
        }

        public void setTransportName(String transportName) {
            this.transportName = transportName;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getOldParam() {
            return oldParam;
        }

        public void setOldParam(String oldParam) {
            this.oldParam = oldParam;
        }
    }
}
