/*
 * Reads the import and export system descriptions from XML files, keeps them, and hands them to
 * the menu actions as a single shared instance. Each load method finds the file through a config
 * property and walks the root element recursively. Every described system goes into a flat list
 * used for lookup by name. Only systems that match the given document types go into a grouped tree
 * that mirrors the XML "group" elements. The setup methods then filter that tree by the current
 * organisation and give it to the menu action, adding a default action unless the file turns it
 * off.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.IOrgDataManageService;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.util.ConfigProp;
import com.priretec.util.NamedGroup;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Загружает и хранит импортные и экспортные системы.
 */
public class ExchangeSystemFactory {
    public final static String IMPORT_TAG = "import";
    public final static String EXPORT_TAG = "export";

    private static ExchangeSystemFactory instance;
    /**
     * Set on the first call to getInstance so that later calls return the same object.
     */
    private static boolean invoked = false;

    /**
     * Tree of ImportSystem and NamedGroup objects in file order, holding only systems that matched
     * the type list at load time; a group with no such system is left out.
     */
    private List<Object> groupedImportSystems = null;
    /**
     * Flat list of every import system read, whatever its types; lookups by name use it.
     */
    private List<ImportSystem> importSystems = null;
    /**
     * Stays true unless the file's root element has a non-empty includeDefault attribute.
     */
    private boolean includeDefaultImportSystem = true;

    private List<Object> groupedExportSystems = null;
    private List<ExportSystem> exportSystems = null;
    private boolean includeDefaultExportSystem = true;

    private ExchangeSystemFactory() {
        groupedImportSystems = new ArrayList<>(1);
        importSystems = new ArrayList<>(1);

        groupedExportSystems = new ArrayList<>(1);
        exportSystems = new ArrayList<>(1);
    }

    /**
     * Creates the instance on the first call only; it is never replaced after that.
     */
    public static ExchangeSystemFactory getInstance() {
        if (!invoked) {
            invoked = true;
            instance = new ExchangeSystemFactory();
        }
        return instance;
    }

    /**
     * Возвращает список УНИКАЛЬНЫХ импортных систем.
     *
     * @see {@link ImportSystem}
     */
    public List<ImportSystem> getImportSystems() {
        // A read-only view, so systems added by a later load show up in it.
        return Collections.unmodifiableList(importSystems);
    }

    /**
     * Возвращает импортную систему <code>ImportSystem</code> по имени
     * <code>nameToFind</code>
     *
     * @param nameToFind наименование импортной системы
     * @return найденная системы
     * @throws EUnknownSystem, если система не найдена
     */
    public ImportSystem getImportSystem(String nameToFind) throws EUnknownSystem {
        // Searches the flat list, so a system whose types did not match can still be found here.
        return findSystem(importSystems, nameToFind);
    }

    /**
     * Возвращает список УНИКАЛЬНЫХ экспортных систем.
     *
     * @see {@link ExportSystem}
     */
    public List<ExportSystem> getExportSystems() {
        return Collections.unmodifiableList(exportSystems);
    }

    /**
     * Возвращает экспортную систему <code>ExportSystem</code> по имени
     * <code>nameToFind</code>
     *
     * @param nameToFind наименование экспортной системы
     * @return найденная системы
     * @throws EUnknownSystem, если система не найдена
     */
    public ExportSystem getExportSystem(String nameToFind) throws EUnknownSystem {
        return findSystem(getExportSystems(), nameToFind);
    }

    /**
     * Выполняет загрузку импортных систем и заполняет внутренние
     * коллекции.
     */
    public void loadImportSystems(ConfigProp prop, List<DocType> typeList) throws Exception {
        // The file name comes from the property, or from the default name when the property is not
        // set.
        Element xroot = getRootElement(prop, ImportSystem.IMPORT_CONFIG_FILE_NAME_KEY,
                ImportSystem.DEFAULT_IMPORT_CONFIG_FILENAME);
        String attributeValue = xroot.getAttribute("includeDefault");
        if (attributeValue != null && attributeValue.length() != 0) {
            // Boolean.valueOf gives true only for "true" in any letter case, so a value such as
            // "yes" turns the default import action off.
            includeDefaultImportSystem = Boolean.valueOf(attributeValue);
        }
        String defClassPath = xroot.getAttribute("classPath");
        // New systems are added after those from any earlier call, so loading twice leaves each
        // system in the lists twice.
        List<Object> childs = getChilds(ImportSystem.class, xroot, defClassPath, typeList,
                importSystems);
        groupedImportSystems.addAll(childs);
    }

    public void loadExportSystems(ConfigProp prop, List<DocType> typeList) throws Exception {
        Element xroot = getRootElement(prop, ExportSystem.EXPORT_CONFIG_FILE_NAME_KEY,
                ExportSystem.DEFAULT_EXPORT_CONFIG_FILENAME);
        String attributeValue = xroot.getAttribute("includeDefault");
        if (attributeValue != null && attributeValue.length() != 0) {
            includeDefaultExportSystem = Boolean.valueOf(attributeValue);
        }
        String defClassPath = xroot.getAttribute("classPath");
        List<Object> childs = getChilds(ExportSystem.class, xroot, defClassPath, typeList,
                exportSystems);
        groupedExportSystems.addAll(childs);
    }

    private Element getRootElement(ConfigProp prop,
                                   final String fileNameKey, final String defaultValue) throws Exception {
        String importFileName = prop.getProperty(fileNameKey, defaultValue);
        Document xdoc = DOMTools.createDocument(false, new File(importFileName));
        return xdoc.getDocumentElement();
    }

    /**
     * Загружает внутренние системы исходя из имеющегося разбиения и выбранных типов документов
     */
    @SuppressWarnings("unchecked")
    private <T extends IExchangeSystem> List<Object> getChilds(Class<T> cls,
                                                               Element root, String classPath,
                                                               List<DocType> typeList,
                                                               List<T> systemsList) throws Exception {
        // Builds the tree for one level and calls itself for each group element, passing the same
        // class path down.
        NodeList childs = root.getChildNodes();
        List<Object> result = new ArrayList<>(childs.getLength());
        for (int j = 0; j < childs.getLength(); j++) {
            Node node = childs.item(j);
            // Skips text, whitespace and comment nodes between elements.
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            // The name check ignores case, so "Group" and "GROUP" also start a nested group. Any
            // other element name is treated as a system description.
            if (node.getNodeName().compareToIgnoreCase("group") == 0) {
                List<Object> childList = getChilds(cls, (Element) node, classPath, typeList, systemsList);
                if (!childList.isEmpty()) {
                    // The group keeps its title attribute only when at least one system inside it
                    // matched, so empty groups drop out of the menu.
                    result.add(new NamedGroup(((Element) node).getAttribute("title"), childList));
                }
            } else {
                // Needs a public no-argument constructor in the system class; the element sets up
                // the rest through init.
                T system = cls.newInstance();
                system.init((Element) node, classPath);
                if (system.isAplicableFor(typeList)) {
                    result.add(system);
                }
                // Added to the flat list even when it does not match the types, so it can still be
                // found by name.
                systemsList.add(system);
            }
        }
        return result;
    }

    private static <T extends ExchangeSystem> T findSystem(List<T> systems,
            String nameToFind) throws EUnknownSystem {
        T result = null;
        Iterator<T> it = systems.iterator();
        // Stops at the first match, so with duplicate names the earliest one read wins.
        while (it.hasNext() && result == null) {
            T esys = it.next();
            // Matches on toString with a case-sensitive comparison, not on getName.
            if (esys.toString().compareTo(nameToFind) == 0) {
                result = esys;
            }
        }
        if (result == null) {
            throw new EUnknownSystem(nameToFind);
        }
        return result;
    }

    public void setupImportSystems(IActionAccess acc, HandledMultiAction importAction,
                                   LocalOrg currentOrg, IOrgDataManageService orgDataManageService) {
        // Filters a fresh tree by organisation; the stored tree stays as it was.
        List<Object> groupedSystems = getGroupedExchangeSystems(currentOrg, orgDataManageService,
                groupedImportSystems);
        importAction.setObjectList(groupedSystems);
        if (includeDefaultImportSystem) {
            // Works on a clone of the action list and sets it back afterwards, so the list object
            // held by the action is not changed in place.
            ActionList actList = (ActionList) importAction.getActionList().clone();
            if (actList.size() > 0) {
                // A null entry goes between the existing actions and the default one, and is added
                // only when there are existing actions.
                actList.addAction(null);
            }
            actList.addAction(new DefaultImportAction(acc, importAction));
            importAction.setActionList(actList);
        }
    }

    public void setupExportSystems(IActionAccess acc, HandledMultiAction exportAction,
                                   LocalOrg currentOrg, IOrgDataManageService orgDataManageService) {
        List<Object> groupedSystems = getGroupedExchangeSystems(currentOrg, orgDataManageService,
                groupedExportSystems);
        exportAction.setObjectList(groupedSystems);
        if (includeDefaultExportSystem) {
            ActionList actList = (ActionList) exportAction.getActionList().clone();
            if (actList.size() > 0) {
                actList.addAction(null);
            }
            actList.addAction(new DefaultExportAction(acc, exportAction));
            exportAction.setActionList(actList);
        }
    }

    /**
     * Возвращает только те системы, для которых список допустимой орагнизации содержит нашу
     */
    @SuppressWarnings("unchecked")
    private List<Object> getGroupedExchangeSystems(LocalOrg currentOrg,
                                                   IOrgDataManageService orgDataManageService,
                                                   List<Object> groupedSystems) {
        // For example, with the tree [group A [s1, s2], s3] and only s2 allowed for the
        // organisation, the result is [group A [s2]]: s1 and s3 are dropped, and A is rebuilt with
        // one system.
        List<Object> result = new ArrayList<>(1);
        for (Object object : groupedSystems) {
            if (object instanceof NamedGroup) {
                NamedGroup group = (NamedGroup) object;
                List<Object> systems = getGroupedExchangeSystems(currentOrg,
                        orgDataManageService, group.getGroup());
                if (systems.size() > 0) {
                    result.add(new NamedGroup(group.getName(), systems));
                }
            } else {
                // Any entry that is not a group is expected to be an exchange system; other
                // objects would fail this cast.
                ExchangeSystem system = (ExchangeSystem) object;
                // The organisation check uses getName, while lookup by name in findSystem uses
                // toString.
                if (orgDataManageService.isAplicableFor(currentOrg, system.getName())) {
                    result.add(system);
                }
            }
        }
        return result;
    }
}
