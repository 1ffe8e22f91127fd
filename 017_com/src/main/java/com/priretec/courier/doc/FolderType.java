package com.priretec.courier.doc;

import com.priretec.ui.UITools;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Тип папки документов.
 */
public class FolderType extends DBMSObject implements Comparable, com.priretec.courier.basic.IFolderType {

    /**
     * Стандартные папки поставки
     */
    public static final String DEFAULT  = "Default";

    /**
     * Корневая папка.
     */
    public static final String ROOT     = "Root";

    /**
     * Папка входящих документов.
     */
    public static final String INCOME   = "Income";
    
    /**
     * Папка исходящих документов.
     */
    public static final String OUTGONE  = "Outgone";
    
    /**
     * Папка черновиков исходящих документов.
     */
    public static final String DRAFT    = "Draft";
    
    /**
     * Папка исходящих документов, ожидающих подписи.
     */
    public static final String TO_SIGN  = "ToSign";
    
    /**
     * Папка документов, ожидающих отправку.
     */
    public static final String TO_SEND  = "ToSend";

    /**
     * Папка отправленных документов.
     */
    public static final String SENDED   = "Sended";
    
    /**
     * Папка с отложенными отправками.
     */
    public static final String DELAYED  = "Delayed";
    
    /**
     * Папка шаблонов исходящих документов.
     */
    public static final String TEMPLATE = "Template";
    
    /**
     * Папка архивных документов.
     */
    public static final String ARCHIVE  = "Archive";

    /**
     * Папка отчетов.
     */
    public static final String REPORT   = "Report";
    
    /**
     * Папка мусорной корзины для удаленных документов и папок.
     */
    public static final String TRASH    = "Trash";

    /**
     * Image names are resolved relative to this classpath directory.
     */
    private static String iconDir = "com/priretec/courier/image/folder/";
    
    private String systemName;
    private String name;
    private String imageName;
    private String enterHandlerName;
    private String leaveHandlerName;
    private boolean subGrouping;
    private boolean archive;

    private transient ImageIcon image;
    private transient Vector movements;

    static {
        // Must run before any FolderType query, since it registers the query name prefix for this
        // class.
        registerQueryPrefix( FolderType.class, "FolderType", true );
    }

    /**
     * Получить список типов папок
     */
    public static Vector getList() throws EDBException {
        return DBMSObject.getDBMSObjectList( FolderType.class );
    }

    /**
     * Получить тип папки по идентификатору
     */
    public static FolderType getFolderType( int id ) throws SQLException {
        return (FolderType) DBMSObject.getDBMSObject(FolderType.class, id );
    }

    /**
     * Получить тип папки по системному имени
     */
    public static FolderType getFolderTypeBySystemName( String sysname ) throws SQLException {
        return (FolderType) DBMSObject.getDBMSObject( FolderType.class, "BySystemName", new Object[] {sysname} );
    }

    public String getSystemName()
    {
        return systemName;
    }

    public String getName()
    {
        return name;
    }

    public String getImageName()
    {
        return imageName;
    }

    public String getEnterHandlerName()
    {
        return enterHandlerName;
    }

    public String getLeaveHandlerName()
    {
        return leaveHandlerName;
    }

    public boolean isSubGrouping()
    {
        return subGrouping;
    }

    public boolean isArchive()
    {
        return archive;
    }

    /**
     * Root, Income, Archive, Trash and Draft count as system types. Throws if the system name is
     * null.
     */
    public boolean isSystem() {
        boolean result = getSystemName().equals(ROOT);
        result |= getSystemName().equals(INCOME);
        result |= getSystemName().equals(ARCHIVE);
        result |= getSystemName().equals(TRASH);
        result |= getSystemName().equals(DRAFT);
        return result;
    }

    /**
     * Loaded on first use and cached. Null when no image name is set. Being transient, it is
     * reloaded after deserialization.
     */
    public ImageIcon getImage() {
        if (image == null && imageName!=null && imageName.length()!=0) 
        	image = UITools.loadImageIcon(iconDir+imageName);
        return image;
    }

    /**
     * Loaded once per instance, so later database changes are not seen here.
     */
    public Vector getMovements() throws SQLException {
        if (movements == null) {
            movements = DocMovement.getFolderMovements(this);
        }
        return movements;
    }

    public String toString() {
        return name;
    }

    /**
     * Orders by display name against the other object's text. A null argument compares as "".
     */
    public int compareTo(Object o) {
        String anotherString = (o!=null ? o.toString() : "");
        return getName().compareTo(anotherString);
    }

    /**
     * Equal by a positive database ID, as Folder is: a type read again after the object cache is
     * cleared equals the one the loaded folders hold.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        return (o instanceof FolderType) && (dbID > 0) && (((FolderType)o).dbID == dbID);
    }

    public int hashCode() {
        return dbID;
    }

}
