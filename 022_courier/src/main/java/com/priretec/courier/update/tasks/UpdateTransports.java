/*
 * Applies connection (network access) changes described in an XML file to local organizations.
 * transactionExecute resolves the file against the project's upgrade.dir property, parses it, and
 * hands each element child of the root to processChildElement, which picks a strategy by tag name:
 * "add" creates a new NetworkAccess, "update" edits an existing one found by name, and other tags
 * are skipped. For each target organization the strategy reads its current access list, fills the
 * access context from param elements through the inherited processBean, saves the list and then
 * merges the listed abonent groups into the access rights. getArgument and getHierarchicSequence
 * override base-class hooks for converting parameter values and for listing context classes.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBException;
import com.priretec.util.fs.Path;
import com.priretec.util.xml.DOMTools;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Обновление параметров подключения
 */
public class UpdateTransports
        extends BeanUpdateTask {
    /**
     * Child tags of an add or update entry whose param children are applied to the access context;
     * the dun variant is read after the plain one.
     */
    public static final String TAG_CONTEXT = "context";
    public static final String TAG_DUN_CONTEXT = "duncontext";
    public static final String TAG_UPDATE = "update";
    public static final String TAG_ABONENTS = "abonent-groups";
    /**
     * Text content of each abonent-group element is the name passed to getAbonentGroup.
     */
    public static final String ELEMENT_ABONENT = "abonent-group";

    /**
     * Attribute of an add entry naming the transport network, looked up by name in the network
     * manager.
     */
    public static final String ATTR_TRANSPORT_NAME = "transportName";

    /**
     * Set through setFilename before execution; resolved with Path.resolveFile using upgrade.dir
     * as the base directory.
     */
    private String configFileName;


    public void setFilename(String fileName) {
        configFileName = fileName;
    }

    public void transactionExecute() throws Exception {
        File transporstUpdateFile = findTransportsUpdateFile();
        Document xDocument = DOMTools.createDocument(false, transporstUpdateFile);
        Element xTransports = xDocument.getDocumentElement();
        NodeList childNodes = xTransports.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            // Only element nodes are processed, so whitespace text and comments between entries
            // are ignored; entries run in document order.
            if (childNode.getNodeType() ==  Node.ELEMENT_NODE) {
                processChildElement((Element)childNode);
            }
        }
    }

    private File findTransportsUpdateFile() throws UpdateException{
        File configFile = Path.resolveFile(configFileName, new File(
                getProject().getProperty("upgrade.dir")));
        log("Конфигурационный файл: " + configFile);
        // A missing file aborts the task before any entry is applied.
        if (!configFile.exists()){
            throw new UpdateException(
                "Не удалось найти файл настроек - " + configFileName);
        }
        return configFile;
    }

    private void processChildElement(Element xChild) throws Exception{
        String elementTagName = xChild.getTagName();
        log("Обработка: " + elementTagName);
        UpdateTransports.AbstractUpdateStrategy abstractUpdateStrategy = getStrategy(elementTagName);
        // Tags other than "add" and "update" yield no strategy and are only logged, not treated as
        // errors.
        if (abstractUpdateStrategy != null)
            abstractUpdateStrategy.executeUpdate(xChild);
    }


    abstract protected class AbstractUpdateStrategy {

        public void executeUpdate(Element xUpdate) throws Exception {
            // DOM getAttribute returns an empty string for an absent attribute, so omitting
            // orgName applies the entry to every local organization.
            String localOrgName = xUpdate.getAttribute("orgName");
            log("Обработка локальной организации: " + localOrgName);
            if (localOrgName == null || localOrgName.length() == 0) {
                List<LocalOrg> orgList = Session.getCoreManager().getOrgManager().getLocalOrgList();
                for (LocalOrg localOrg : orgList) {
                    processOrg(localOrg, xUpdate);
                }
            }
            else {
                LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(localOrgName);
                // An unknown system name aborts the whole task instead of skipping the entry.
                if (localOrg == null)
                    throw new IllegalArgumentException(
                            "Нет организации с системным именем: " + localOrgName +
                            "!");
                processOrg(localOrg, xUpdate);
            }
        }

        /**
         * Steps must run in this order: the access is chosen and its properties set before the
         * list is built and saved, and abonent rights are written last, for the access already
         * stored in the list.
         */
        private void processOrg(LocalOrg localOrg, Element xUpdate) throws Exception {
            List<NetworkAccess> oldNetworkAccessList =
                    Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
            log("Старые способы связи: " + oldNetworkAccessList);
            NetworkAccess networkAccess = getNetworkAccessToUpdate(localOrg, oldNetworkAccessList, xUpdate);
            log("Способ связи для обновления: " + networkAccess);
            updateNetworkAccessProperties(networkAccess, xUpdate);
            log("Обновили: " + networkAccess);
            List<NetworkAccess> newNetworkAccessList = updateNetworkAccessList(oldNetworkAccessList, networkAccess);
            log("Новые способы связи: " + newNetworkAccessList);
            Session.getCoreManager().getNetworkManager().setListForOrg(localOrg, newNetworkAccessList);
            log("Сохранили новый список");
            
            updateAbonents(xUpdate, networkAccess);            
        }

        /**
         * Returns null when the entry has no abonent-groups element and a possibly empty list when
         * it has one; callers rely on this difference. getElementsByTagName searches all
         * descendants, so the first abonent-groups anywhere under the entry is used, and names
         * with no matching group are skipped silently.
         */
        protected List<AbonentGroup> getAbonents(Element xUpdate) throws Exception {
            Element abonents = (Element)xUpdate.getElementsByTagName(TAG_ABONENTS).item(0);
            List<AbonentGroup> abonentGroups = null;
            if (abonents != null) {
                abonentGroups = new ArrayList<AbonentGroup>();
                NodeList nl = abonents.getElementsByTagName(ELEMENT_ABONENT);
                for (int i = 0; i < nl.getLength(); i++) {
                    Node node = nl.item(i);
                    if ((node != null) && (node.getTextContent() != null) &&
                        (node.getTextContent().length() > 0)) {
                        AbonentGroup abonent = Session.getCoreManager().getOrgManager().getAbonentGroup(node.getTextContent());
                        if (abonent != null)  abonentGroups.add(abonent);
                    }
                }
            }
            return abonentGroups;
        }
        
        /**
         * Rights are the union of the groups already linked to the access and the listed ones,
         * deduplicated by the set, so an entry can add groups but never remove them. With no
         * abonent-groups element nothing is written.
         */
        private void updateAbonents(Element xUpdate,
                                    NetworkAccess networkAccess) throws Exception {
            Set<AbonentGroup> abonents = new HashSet<AbonentGroup>();
            List<AbonentGroup> abonentGroups = getAbonents(xUpdate);
            if (abonentGroups != null) {
                abonents.addAll(Session.getCoreManager().getOrgManager().getAbonentGroups(networkAccess));
                abonents.addAll(abonentGroups);
                AccessManager.setAccess(Session.getCoreManager().getDBMS(),
                                        "NetworkAccess", networkAccess,
                                        new ArrayList<AbonentGroup>(abonents));
            }
        }

        abstract void updateNetworkAccessProperties(NetworkAccess networkAccess, Element xUpdate) throws Exception;

        abstract NetworkAccess getNetworkAccessToUpdate(LocalOrg localOrg, List<NetworkAccess> networkAccessList, Element xUpdate) throws EDBException;

        abstract List<NetworkAccess> updateNetworkAccessList(List<NetworkAccess> oldNetworkAccessList, NetworkAccess networkAccess) throws EDBException;
    }

    protected class AddStrategyAbstract extends AbstractUpdateStrategy {
        protected AddStrategyAbstract() {}

        NetworkAccess getNetworkAccessToUpdate(LocalOrg localOrg, List<NetworkAccess> networkAccessList, Element xUpdate) {
            // The name comes from the name attribute as is; no check is made for an existing
            // access with the same name.
            NetworkAccess networkAccess = new NetworkAccess(localOrg);
            String networkAccessName = xUpdate.getAttribute("name");
            networkAccess.setName(networkAccessName);
            return networkAccess;
        }

        void updateNetworkAccessProperties(NetworkAccess networkAccess, Element xUpdate) throws Exception {
            TransportNetwork network = Session.getCoreManager().getNetworkManager().
                getTransportNetworByName(xUpdate.getAttribute(ATTR_TRANSPORT_NAME));
            networkAccess.setTransportNetwork(network);
            // Starts from the default context of the network's transport type, so parameters not
            // given in the file keep type defaults.
            AccessContext context =
                TransportTypeManager.getInstance().getDefaultContext(network.
                    getTypeName());
            Element elContext = (Element)xUpdate.getElementsByTagName(TAG_CONTEXT).item(0);
            if (elContext == null) {
                throw new IllegalArgumentException(
                    "Для '" + network +
                    "' должен быть описан тэг 'context'!");
            }
            // A new access requires a context element; its absence aborts the task.
            processBean(context, elContext.getElementsByTagName("param"));
            // The duncontext parameters are applied to the same context object after the context
            // ones, and only for types the manager reports as able to use DUN.
            if (TransportTypeManager.getInstance().isCanBeDUNed(network.
                                                                    getTypeName())) {
                elContext = (Element)xUpdate.getElementsByTagName(TAG_DUN_CONTEXT).
                    item(0);
                if (elContext != null) {
                    processBean(context, elContext.getElementsByTagName("param"));
                }
            }
            networkAccess.setContext(context);
            // Without an abonent-groups element the new access is opened to all organizations.
            if (getAbonents(xUpdate) == null) networkAccess.setToAllOrgsAccess(true);
        }

        List<NetworkAccess> updateNetworkAccessList(List<NetworkAccess> oldNetworkAccessList, NetworkAccess networkAccess) throws EDBException {
            // Appends to the list returned by the network manager and returns that same list.
            oldNetworkAccessList.add(networkAccess);
            return oldNetworkAccessList;
        }

    }

    @SuppressWarnings("unchecked")
    protected Object[] getArgument(PropertyDescriptor propDesc,
                                   String propValue) throws Exception {
        Object obj = null;
        // Phone lists are split on commas and spaces; "123, 456" yields tokens "123" and "456",
        // since runs of delimiters give no empty tokens.
        if (propDesc.getPropertyType().equals(PhoneNumberList.class)){
            obj = new PhoneNumberList();
            Vector<String> phoneList = new  Vector<String>();
            StringTokenizer st = new StringTokenizer(propValue, ", ", false);
            while (st.hasMoreTokens()){
                phoneList.add(st.nextToken());
            }
            ((PhoneNumberList)obj).setList(phoneList);
        }
        else if (propDesc.getPropertyType().equals(File.class)) {
            // An empty value leaves obj null, so the setter receives a single null argument rather
            // than a File.
            if (propValue.length() != 0) {
                obj = new File(propValue);
            }
        } else {
            // Every other property type is converted by the base class.
            return super.getArgument(propDesc, propValue);
        }
        return new Object[]{obj};
    }

    class UpdateTransportStrategy extends AbstractUpdateStrategy {
        UpdateTransportStrategy() {
        }

        NetworkAccess getNetworkAccessToUpdate(LocalOrg localOrg, List<NetworkAccess> oldNetworkAccessList, Element xUpdate) throws EDBException {
                // The name is trimmed before the exact, case-sensitive comparison in
                // findNetworkAccessByName.
                String name = DOMTools.getExistingAttributeValue(xUpdate, "name");
                return findNetworkAccessByName(
                        oldNetworkAccessList, name.trim());
        }

        /**
         * Returns the first access whose name matches; when none does, the whole task aborts with
         * IllegalArgumentException.
         */
        NetworkAccess findNetworkAccessByName(List<NetworkAccess> networkAccessList, String networkAccessName) {
            assert networkAccessName != null;
            NetworkAccess result = null;
            for(NetworkAccess networkAccess: networkAccessList) {
                if (networkAccessName.equals(networkAccess.getName())){
                    result = networkAccess;
                    break;
                }
            }
            if (result == null){
                throw new IllegalArgumentException(
                    "Формат доступа передачи документов с именем \"" + networkAccessName + "\" отсутствует");
            }
            return result;
        }

        void updateNetworkAccessProperties(NetworkAccess networkAccess, Element xUpdate) throws Exception {
            // Edits the existing context in place; both context and duncontext are optional, and
            // when both are absent the access is left untouched.
            AccessContext context = networkAccess.getContext();
            boolean changed = false;
            Element elContext = (Element)xUpdate.getElementsByTagName(TAG_CONTEXT).item(0);
            if (elContext != null) {
                processBean(context, elContext.getElementsByTagName("param"));
                changed = true;
            } else
                log("element= " + TAG_CONTEXT + " not exist!");

            elContext = (Element)xUpdate.getElementsByTagName(
                TAG_DUN_CONTEXT).item(0);
            if (elContext != null)
            {
                processBean(context, elContext.getElementsByTagName("param"));
                changed = true;
            } else
                log("element= " + TAG_DUN_CONTEXT + " not exist!");
            
            // setContext is called only if at least one context element was applied.
            if (changed) {
                networkAccess.setContext(context);
                log("Установили новые настройки для " + networkAccess);
            }
        }

        List<NetworkAccess> updateNetworkAccessList(List<NetworkAccess> oldNetworkAccessList, NetworkAccess networkAccess) throws EDBException {
            // The edited access is already an element of the list, so the list is returned
            // unchanged and saved again as is.
            return oldNetworkAccessList;
        }
    }

    AbstractUpdateStrategy getStrategy(String elementTagName) {
        AbstractUpdateStrategy result = null;
        // Tag matching is case-sensitive and a new strategy instance is created for each entry.
        if ("add".equals(elementTagName)) {
            result = new AddStrategyAbstract();
        }
        else if ("update".equals(elementTagName)) {
            result = new UpdateTransportStrategy();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    protected List<Class<?>> getHierarchicSequence(Class<?> cls) {

        // Collects cls and its superclasses, most specific first, stopping before AccessContext;
        // for C extends B extends AccessContext the result is [C, B]. cls must be AccessContext or
        // a subclass of it, and AccessContext itself gives an empty list.
        List<Class<?>> retList = new ArrayList<Class<?>>(2);
        while (!cls.equals(AccessContext.class)) {
            retList.add(cls);
            cls = cls.getSuperclass();
        }
        return retList;
    }


}
