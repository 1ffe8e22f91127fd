package com.priretec.courier.grouping;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.event.GroupingSetSelectionListener;
import com.priretec.ui.AdvancedMenu;
import com.priretec.ui.IStateable;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.EventListenerList;

/**
 * Holds the chosen GroupingSet for each local organisation, keyed by system name, and the shared
 * registry of configured sets. It saves and restores the choice through application properties.
 */
public class GroupingMenuManager implements IStateable {

    private final static char DOT_CHARACTER = '.';
    private final static String TITLE = "Обновление";
    private final static String[] MESSAGE = {"Пожалуйста, подождите, выполняется",
            "обновление архивных периодов..."};
    /**
     * Shared by every instance. It maps an organisation system name to a List of GroupingSet, is
     * refilled only by loadGroupings and is written out by saveGroupings.
     */
    private final static Map GROUPING_MAP = new HashMap();

    /**
     * The key is the LocalOrg system name and the value is the selected GroupingSet. A value may
     * be null, and saveState skips it.
     */
    private Map currentGroupingByOrgs;
    private AdvancedMenu groupingMenu;
    private ToggleHandler handler = new ToggleHandler();

    //Event handling
    protected transient EventListenerList listenerList = new EventListenerList();

    public void addGroupingSetChangeListener(GroupingSetSelectionListener listener) {
        // The listener Class is looked up once and cached in a static field. Add, remove and fire
        // must all use this same key, or registered listeners are not found.
        listenerList.add(groupingSetSelectionListenerClass == null ? (groupingSetSelectionListenerClass = classForName("com.priretec.courier.grouping.event.GroupingSetSelectionListener")) : groupingSetSelectionListenerClass, listener);
    }

    public void removeGroupingSetChangeListener(GroupingSetSelectionListener listener) {
        listenerList.remove(groupingSetSelectionListenerClass == null ? (groupingSetSelectionListenerClass = classForName("com.priretec.courier.grouping.event.GroupingSetSelectionListener")) : groupingSetSelectionListenerClass, listener);
    }

    /**
     * Each listener receives the manager's own currentGroupingByOrgs map rather than a copy.
     */
    private void fireGroupingSetSelected() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListeners(groupingSetSelectionListenerClass == null ? (groupingSetSelectionListenerClass = classForName("com.priretec.courier.grouping.event.GroupingSetSelectionListener")) : groupingSetSelectionListenerClass);
        // Process the listeners first to last, notifying
        // those that are interested in this event
        for (int i = 0; i < listeners.length; i++) {
            GroupingSetSelectionListener listener = (GroupingSetSelectionListener) listeners[i];
            listener.groupingSetSelected(currentGroupingByOrgs);
        }
    }

    /**
     Constructor for the GroupingMenuManager object
     */
    public GroupingMenuManager(AdvancedMenu groupingMenu) {
        this.groupingMenu = groupingMenu;
        currentGroupingByOrgs = new HashMap();
    }

    /**
     Класс инкапсулирует объекты-обработчики событий, происходящих при выборе той
     или иной группировки архива
     */
    class ToggleHandler implements ItemListener {

        /**
         * This runs on both selection and deselection, but only a selected item acts. The menu's
         * item map gives the GroupingSet for the clicked radio item.
         */
        public void itemStateChanged(ItemEvent e) {
            JRadioButtonMenuItem rb = (JRadioButtonMenuItem) e.getSource();
            if (rb.isSelected() && (groupingMenu.getItems() != null)) {
                String currentOrgName = LocalOrg.getCurrentOrg().getSystemName();
                // The new choice is stored before listeners run, so they see it.
                currentGroupingByOrgs.put(currentOrgName, groupingMenu.getItems().get(rb));

                // WaitPleaseDlg takes a Frame or a Dialog owner, and the type of the active window
                // picks the constructor.
                Window owner = UITools.getActiveWindow();
                WaitPleaseDlg wp;
                if (owner instanceof Frame) {
                    wp = new WaitPleaseDlg((Frame) owner, TITLE, MESSAGE);
                }
                else {
                    wp = new WaitPleaseDlg((Dialog) owner, TITLE, MESSAGE);
                }

                Runnable runnable = new Runnable() {

                    public void run() {
                        fireGroupingSetSelected();
                    }
                };
                // Listener notification is handed to the wait dialog's runWork rather than called
                // directly here.
                wp.runWork(runnable);
            }
        } //end of ItemStateChanged
    }

    /**
     Метод обеспечивает правильно построенные ключи для того, чтобы можно было
     считывать/записывать в файл настроек приложения сведения о выборе группировок.
     Ключи имеют вид: <p>
     id.orgSys

     @param id     собственно id сохраняемого параметра
     @param orgSys системное имя локального филиала организации, для которого
     сохраняется параметр. {@link LocalOrg#getSystemName()}
     @return возвращает ключ, по которому можно извлечь/сохранить информацию в
     свойствах приложения

     @see #saveState
     @see #restoreState

     */
    private String getStateKey(String id, String orgSys) {
        // For example, id "grouping" and orgSys "ORG1" give the key "grouping.ORG1".
        return new StringBuffer(id).
                append(DOT_CHARACTER).
                append(orgSys).toString();
    }

    /**
     Данный метод выполняет операции с канонической группировкой, например
     объединение структур данных модели и свойств приложения с целью
     синхронизации данных и исключения ошибок.
     */
    private void processGroupingList(String orgSystemName, String value) throws CloneNotSupportedException {
        // Picks the registered set whose name equals value, falling back to the first registered
        // set. With no value or no registry list, a clone of the default is used. A
        // CloneNotSupportedException propagates to the caller.
        GroupingSet groupingSet = null;
        List gsList = (List) GROUPING_MAP.get(orgSystemName);
        if ((value != null) && (gsList != null)) {
            boolean selected = false;
            Iterator iter = gsList.iterator();
            while (iter.hasNext() && !selected) {
                GroupingSet set = (GroupingSet) iter.next();
                // Names must match exactly, including case.
                if (set.getName().compareTo(value) == 0) {
                    groupingSet = set;
                    selected = true;
                }
            }
            //защита от ошибок - берем первый элемент, если хоть что-то есть
            if ((groupingSet == null) && (!gsList.isEmpty()))
                groupingSet = (GroupingSet) gsList.get(0);
        }
        else
            groupingSet = (GroupingSet) GroupingSet.DEFAULT_GROUPING_SET.clone();

        // Null is stored when the registry list exists but is empty.
        currentGroupingByOrgs.put(orgSystemName, groupingSet);
    }

    /**
     Метод определяет, какую группировку использовать в дальнейшем, исходя из
     информации, содержащейся в отображающем меню
     */
    public void setCurrentOrgName() {
        // Reconciles the current organisation's choice with the registry, then rebuilds the radio
        // items. Nothing happens when there is no current LocalOrg.
        LocalOrg currLocalOrg = LocalOrg.getCurrentOrg();
        if (currLocalOrg != null) {
            String currentOrgName = currLocalOrg.getSystemName();

            GroupingSet currentGrouping =
                    (GroupingSet) currentGroupingByOrgs.get(currentOrgName);
            List registeredGrList = (List) GROUPING_MAP.get(currentOrgName);
            // With no registry entry, the menu shows only the current choice, which may be null.
            // This temporary list is never put into GROUPING_MAP.
            if (registeredGrList == null) {
                registeredGrList = new ArrayList();
                registeredGrList.add(currentGrouping);
            }
            else if (!registeredGrList.contains(currentGrouping)) {
                currentGroupingByOrgs.remove(currentOrgName);
                if (registeredGrList.isEmpty()) {
                    try {
                        currentGrouping = (GroupingSet) GroupingSet.DEFAULT_GROUPING_SET.clone();
                    }
                    catch (CloneNotSupportedException e) {
                        // If cloning fails, the previous currentGrouping is kept and stored back.
                        Msg.message(Msg.ALERT, "Ошибка клонирования группировки!");
                    }
                }
                else {
                    currentGrouping = (GroupingSet) registeredGrList.get(0);
                }
                currentGroupingByOrgs.put(currentOrgName, currentGrouping);
                fireGroupingSetSelected();
            }
            groupingMenu.setRadioMenuItems(registeredGrList, currentGrouping, handler);
        }
    } //end of setCurrentOrgName

    /**
     Метод возвращает коллекцию, содержащую настроенные пользователем архивные
     периоды
     */
    public static Map getGroupingMap() {
        // Returns the shared map itself, so edits are seen by every manager and by saveGroupings.
        return GROUPING_MAP;
    }

    // ---- Реализация IStateable

    /**
     Метод сохраняет настройки архивных периодов в файле настроек приложения

     @param prop Properties
     @see #getStateKey
     */
    public void saveState(Properties prop, String id) {
        // One property is written per organisation, holding the set's toString, which is its name.
        // restoreState matches that name back through processGroupingList.
        Iterator it = currentGroupingByOrgs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            if (value != null) {
                String key = getStateKey(id, (String) entry.getKey());
                prop.setProperty(key, value.toString());
            }
        }
    }

    /**
     Данный метод восстанавливает все настройки, которые были выполнены
     пользователем во время работы с архивом документов; метод производит
     считывание из файла (properties) всех сведений о том, каким образом
     необходимо отображать данные в архиве

     @param prop Properties
     */
    public void restoreState(Properties prop, String id) {
        try {
            // Only organisations of the current user are restored. Any exception stops the loop,
            // so later organisations keep their previous state.
            List orgList = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
            Iterator it = orgList.iterator();
            while (it.hasNext()) {
                String orgSystemName = ((Org) it.next()).getSystemName();

                String value = prop.getProperty(getStateKey(id, orgSystemName));

                processGroupingList(orgSystemName, value);
            }
        }
        catch (Exception e) {
            Msg.logStackTrace(e);
            Msg.message(Msg.ALERT, "Ошибка получения списка локальных организаций.");
        }

        // These calls run even after a failure. When setCurrentOrgName has already fired,
        // listeners are notified twice.
        setCurrentOrgName();
        fireGroupingSetSelected();

    } //end of restoreState()

    private static File getConfigFile(ConfigProp prop) {
        // A relative default path is resolved by File against the working directory.
        String fname = prop.getProperty("ArchGrouping.ConfigFileName", "config/archgrouping.xml");
        return new File(fname);
    }
    
    /**
     Метод производит загрузку файла с описаниями шаблонов группировки
     приложения
     */
    public static void loadGroupings(ConfigProp prop) throws Exception {
        // The map is cleared before reading, so a missing or broken file leaves it empty. Errors
        // are shown, not thrown, and the map is filled only after a complete parse.
        GROUPING_MAP.clear();
        XMLGroupingSetReader xmlGroupingSetReader = new XMLGroupingSetReader();
        try {
            InputStream is = new FileInputStream(getConfigFile(prop));
            try {                                
                xmlGroupingSetReader.runParse(is);
            }
            finally {
                is.close();
            }
            GROUPING_MAP.putAll(xmlGroupingSetReader.getGroupingSetMap());
        }
        catch (Exception ignore) {
            Msg.message(Msg.DEBUG, "Ошибка загрузки файла описания группировок!");
        }
    } // end of loadGroupings

    public static void saveGroupings(ConfigProp prop) throws Exception {
        // The file is overwritten with the whole current GROUPING_MAP in Windows-1251 encoding. A
        // failure to open the file propagates.
        OutputStream os = new FileOutputStream(getConfigFile(prop));
        try {
            GroupingSetSAXDriver driver = new GroupingSetSAXDriver(GROUPING_MAP);
            SAXTools.save(driver, os, "Windows-1251");
        }
        finally {
            os.flush();
            os.close();
        }
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with its cause, then rethrows any
     * Throwable unchecked.
     */
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The cast to T is erased, so any Throwable escapes without a throws clause. This method never
     * returns; its return type only lets callers write "throw rethrow(x)".
     */
    private static <T extends Throwable>
    RuntimeException rethrow(Throwable thrown) throws T {
        // disable checked exception checking...
        throw (T) thrown;
    }

    /**
     * Stays null until the first listener add, remove or fire fills it.
     */
    static Class groupingSetSelectionListenerClass;

}
