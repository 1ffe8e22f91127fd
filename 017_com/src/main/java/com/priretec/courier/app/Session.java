package com.priretec.courier.app;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.manager.CommonManager;
import com.priretec.courier.manager.CoreManager;
import com.priretec.courier.manager.LicenseManager;
import com.priretec.courier.manager.ListenerManager;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.security.AccessController;
import java.util.Iterator;
import java.util.ServiceLoader;

import javax.swing.ImageIcon;

import ru.priretec.clf.Log;

import sun.security.action.GetPropertyAction;

/**
 * Содержит основные настройки для текущей сессии работы
 * с приложением.
 * Константы, методы, статики всяческие
 */
public class Session {

    /**
     * Ключ для установок о показе количества в запросах
     */
    public static final String SHOW_DOC_COUNT_KEY = "ShowDocCount";

    /**
     * Идентификатор сессии
     */
    private static int sessionID;

    /**
     * Установка: показывать ли количество вложенных документов в запросах
     */
    private static boolean showDocCount = 
        ConfigProp.getDefaultConfig().getProperty(SHOW_DOC_COUNT_KEY, true);

    /**
     * Created on the first getSession() call.
     */
    private static Session session = null;
    
    /**
     * Read on the first getTempDir() call. Later changes to java.io.tmpdir are not seen.
     */
    private static String tmpdir = null;

    /**
     * Слушатели событий приложения
     */
    private static ListenerManager listenerManager = new ListenerManager();

    /**
     * Менеджер общих объектов; получает системное подключение к БД при первом обращении
     */
    private static CommonManager commonManager = new CommonManager();

    /**
     * Менеджер лицензии
     */
    private static LicenseManager licenseManager = new LicenseManager();

    /**
     * Идентификатор этой сессии (для сессий, созданных SessionFactory)
     */
    private int id;

    /**
     * Подключение к БД сессии; null - системное подключение
     */
    private DBMS dbms;

    /**
     * Настройки сессии; null - настройки программы по умолчанию
     */
    private ConfigProp config;

    /**
     * Менеджер организационного контекста сессии
     */
    private CoreManager coreManager = new CoreManager(listenerManager);

    /**
     * Состояние программы пользователя
     */
    private ConfigProp stateHolder;

    /**
     * Домашний каталог, пользователь и организация сессии; null - общие для программы
     */
    private File homeDir;
    private User currentUser;
    private LocalOrg currentOrg;

    /**
     * Сценарий вывода картотеки организации
     */
    private IOrgDataManageService orgDataManageService;

    /**
     * Папка с иконками
     */
    public static final String COURIER_ICON_DIR = "com/priretec/courier/image/";

    /**
     * Папка с маленькими иконками
     */
    public static final String COURIER_SMALL_ICON_DIR = 
        COURIER_ICON_DIR + "small/";

    /**
     * Папка с большими иконками
     */
    public static final String COURIER_LARGE_ICON_DIR = 
        COURIER_ICON_DIR + "large/";

    /**
     * Ключ системной настройки - местоположение папки Route
     */
    public static final String ROUTE_DIR_KEY = "RouteDir";

    /**
     * Местоположение по умолчанию папки Route
     */
    private static final String DEFAULT_ROUTE_DIR = "Route";

    /**
     * Тип фиктивного документа
     */
    public static final String DUMMY_DOC_TYPE = "TMP";

    /**
     * Возвращает идентификатор сессии.
     * @return идентификатор сессии
     */
    public static int getSessionID() {

        return sessionID;
    
    }
    
    /**
     * Устанавливает идентификатор сессии.
     * @param newID идентификатор сессии
     */
    public static void setSessionID(int newID) {
    
        sessionID = newID;
    
    }
    
    /**
     * Возвращет единственный экземпляр класса
     * @return текущая сессия
     */
    public static Session getSession() {
        // A session registered in SessionFactory as the default one takes priority.
        Session result = SessionFactory.getInstance().findDefaultSession();
        if (result != null) {
            return result;
        }
        if (session == null) {
            session = new Session();
        }
        return session;
    }
    
    /**
     * Загружает иконку из папки с иконками
     * @param iconName имя файла иконки
     * @return иконка
     */
    public static ImageIcon getImageIcon(String iconName) {
        // iconName is relative to COURIER_ICON_DIR. For example, "small/a.gif" becomes
        // "com/priretec/courier/image/small/a.gif".
        return UITools.loadImageIcon(
            new StringBuffer(COURIER_ICON_DIR).append(iconName).toString()
        );
    }
    
    /**
     * Возвращает дефолтовую папку
     * @return дефолтовая папка
     */
    public static Folder getDefaultFolder() {
        // The user group's folder takes priority. The current organisation's folder is the
        // fallback. The result is null when there is no current organisation.
        Folder f = User.getCurrentUser().getUserGroup().getDefaultFolder();
        if (f == null) {
            LocalOrg org = LocalOrg.getCurrentOrg();
            if (org == null) {
                return null;
            }
            f = org.getDefaultFolder();
        }
        return f;
    }
    
    /**
     * Возвращает папку корзины
     * @return папка корзины
     */
    public static Folder getTrashFolder() {
        // Same fallback as getDefaultFolder(): first the user group, then the current
        // organisation, and null without an organisation.
        Folder f = User.getCurrentUser().getUserGroup().getTrashFolder();
        if (f == null) {
            LocalOrg org = LocalOrg.getCurrentOrg();
            if (org == null) {
                return null;
            }
            f = org.getTrashFolder();
        }
        return f;
    }
    
    /**
     * Возвращает папку для хранения временных файлов
     * @return папка для хранения временных файлов
     */
    public static String getTempDir() {
        if (tmpdir == null) {   
            // The property is read inside doPrivileged so that a security manager checks only this
            // code's permissions.
            GetPropertyAction a = new GetPropertyAction("java.io.tmpdir");
            tmpdir = AccessController.doPrivileged(a);
        }
        return tmpdir;
    }
    
    /**
     * Конструктор, недоступный из вне
     */
    private Session() {
    }

    /**
     * Конструктор сессии с собственным подключением к БД и настройками
     * @param sessionID идентификатор сессии
     * @param dbms подключение к БД
     * @param config настройки
     */
    Session(int sessionID, DBMS dbms, ConfigProp config) {
        this.id = sessionID;
        this.dbms = dbms;
        this.config = config;
    }

    /**
     * @return подключение к БД сессии
     */
    public DBMS getDBMS() {
        return dbms != null ? dbms : DBMS.getSystemDBMS();
    }

    /**
     * @return менеджер организационного контекста текущей сессии
     */
    public static CoreManager getCoreManager() {
        return getSession().getCurrentCoreManager();
    }

    /**
     * @return менеджер организационного контекста этой сессии (над её подключением к БД)
     */
    public CoreManager getCurrentCoreManager() {
        if (coreManager.getDBMS() == null) {
            coreManager.setDBMS(getDBMS());
        }
        return coreManager;
    }

    /**
     * @return идентификатор этой сессии в SessionFactory (0 - сессия программы)
     */
    public int getId() {
        return id;
    }

    /**
     * @return менеджер общих объектов
     */
    public static CommonManager getCommonManager() {
        if (commonManager.getDBMS() == null) {
            commonManager.setDBMS(getSession().getDBMS());
        }
        return commonManager;
    }

    /**
     * @return менеджер слушателей событий
     */
    public static ListenerManager getListenerManager() {
        return listenerManager;
    }

    /**
     * @return менеджер лицензии
     */
    public static LicenseManager getLicenseManager() {
        return licenseManager;
    }

    /**
     * @return текущий пользователь
     */
    public User getCurrentUser() {
        return currentUser != null ? currentUser : User.getCurrentUser();
    }

    /**
     * @param user текущий пользователь этой сессии
     */
    public void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * @return текущая организация
     */
    public LocalOrg getCurrentOrg() {
        return currentOrg != null ? currentOrg : LocalOrg.getCurrentOrg();
    }

    /**
     * Устанавливает текущую организацию и извещает слушателей сессии (свойство "currentOrg")
     * @param org новая текущая организация
     */
    public void setCurrentOrg(LocalOrg org) {
        if (dbms != null) {
            // сессия над другой БД хранит свою организацию
            currentOrg = org;
            return;
        }
        LocalOrg old = LocalOrg.getCurrentOrg();
        LocalOrg.setCurrentOrg(org);
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "currentOrg", old, org);
        for (PropertyChangeListener l : listenerManager.getListeners(this, PropertyChangeListener.class)) {
            l.propertyChange(evt);
        }
    }

    /**
     * @return настройки сессии
     */
    public ConfigProp getConfig() {
        return config != null ? config : ConfigProp.getDefaultConfig();
    }

    /**
     * @param config настройки сессии
     */
    public void setConfig(ConfigProp config) {
        this.config = config;
    }

    /**
     * @param name имя настройки
     * @return значение настройки сессии или null
     */
    public String getProperty(String name) {
        return getConfig().getProperty(name);
    }

    /**
     * @return протокол сессии
     */
    public Log getLogger() {
        return Log.getLogger(Session.class);
    }

    /**
     * @return домашний каталог сессии (рабочая папка программы)
     */
    public String getHomeDir() {
        return homeDir != null ? homeDir.getPath() : System.getProperty("user.dir");
    }

    /**
     * @param homeDir домашний каталог сессии
     */
    public void setHomeDir(File homeDir) {
        this.homeDir = homeDir;
    }

    /**
     * Состояние программы пользователя из файла, указанного настройкой UserProgramState
     * @return состояние программы
     */
    public ConfigProp getStateHolder() {
        if (stateHolder == null) {
            try {
                stateHolder = getConfig().getProperties("UserProgramState");
            } catch (Exception e) {
                stateHolder = new ConfigProp();
            }
        }
        return stateHolder;
    }

    /**
     * Сценарий вывода картотеки организации (первая реализация IOrgDataManageService,
     * зарегистрированная как сервис)
     * @return сценарий или null, если он не зарегистрирован
     */
    public IOrgDataManageService getOrgDataManageService() {
        if (orgDataManageService == null) {
            Iterator<IOrgDataManageService> iterator =
                ServiceLoader.load(IOrgDataManageService.class).iterator();
            if (iterator.hasNext()) {
                orgDataManageService = iterator.next();
            }
        }
        return orgDataManageService;
    }

    /**
     * Возвращает каталог Route
     * @return каталог Route
     */
    public static File getRouteDir() {
        ConfigProp defaultConfig = ConfigProp.getDefaultConfig();
        // The default "Route" is relative, so it is resolved against the working directory.
        String fileName = defaultConfig.getProperty(ROUTE_DIR_KEY, DEFAULT_ROUTE_DIR);
        return new File(fileName);
    }

    /**
     * Возвращает каталог для обмена из организации from в организацию to, создавая его при необходимости
     * @return каталог для обмена
     */
    public static File getRouteDirForExchange(Org from, Org to) {
        // Example: from "A" to "B" gives Route/A/B. mkdirs creates both levels. The File is
        // returned even if creation did not succeed.
        File dir = new File(getRouteDir(), from.getSystemName());
        File result = new File(dir, to.getSystemName());
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    /**
     * @return Общая настройка: показывать ли количество вложенных документов в запросах
     */
    public static boolean isShowDocCount() {
        return showDocCount;
    }

    /**
     * Изменить общую настройку: показывать ли количество вложенных документов в запросах
     * @param newShowDocCount новая настройка
     */
    public static void setShowDocCount(boolean newShowDocCount) {
        // Changes only the in-memory value. It is read once from ShowDocCount (default true) and
        // is not written back.
        showDocCount = newShowDocCount;
    }

}
