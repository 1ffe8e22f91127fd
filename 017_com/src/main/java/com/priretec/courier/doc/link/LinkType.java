package com.priretec.courier.doc.link;

import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * Тип связи документа
 */
public class LinkType extends DBMSObject implements Comparable
{
    /**
     * This list is shared by all callers and kept sorted by system name. save() and delete() keep
     * it in step with the database.
     */
    private static Vector listTypes = new Vector();

    static Class linkTypeClass;

    static
    {
        // Registers "LinkType" as the query prefix for this class, matching statement names such
        // as "LinkType.usageInDoc".
        registerQueryPrefix(  linkTypeClass == null ? linkTypeClass = loadClass("com.priretec.courier.doc.link.LinkType") : linkTypeClass, "LinkType", true);
    }

    /**
     * Загрузить список
     *
     * @param db Доступ к БД
     * @throws SQLException
     */
    public static void buildLinkTypeList(DBMS db) throws SQLException
    {
        // The whole list is replaced, not merged with the old one.
        listTypes =
            DBMSObject.getDBMSObjectList(linkTypeClass == null ? linkTypeClass = loadClass("com.priretec.courier.doc.link.LinkType") : linkTypeClass);
        // The list is sorted with compareTo, that is, by system name.
        Collections.sort(listTypes);
    }

    /**
     * Список всех типов связей
     *
     * @return Vector (LinkType)
     */
    public static Vector getListTypes()
    {
        return listTypes;
    }

    /**
     * Объект по базовому идентификатору
     *
     * @param dbId Базовый идентификатор
     * @return LinkType
     * @throws EUnknownLinkType
     */
    public static LinkType getLinkType(int dbId) throws EUnknownLinkType
    {
        Iterator it = listTypes.iterator();
        LinkType type;

        while (it.hasNext())
        {
            type = (LinkType) it.next();

            // This is a linear scan. While the list is still empty, before buildLinkTypeList,
            // every lookup throws EUnknownLinkType.
            if (type.dbID == dbId)
            {
                return type;
            }
        }

        throw new EUnknownLinkType(dbId);
    }

    /**
     * Объект по системному имени
     *
     * @param name Системное имя
     * @return LinkType
     * @throws EUnknownLinkType
     */
    public static LinkType getLinkType(String name) throws EUnknownLinkType
    {
        Iterator it = listTypes.iterator();
        LinkType type;

        while (it.hasNext())
        {
            type = (LinkType) it.next();

            // Lookup ignores case, while equals() compares system names exactly.
            if (type.systemName.equalsIgnoreCase(name))
            {
                return type;
            }
        }

        throw new EUnknownLinkType(name);
    }

    private String systemName;                  // системное имя связи
    private String ownerName;                   // наименование основной связи
    private String itemName;                    // наименование вложенной связи

    /**
     * Системное имя связи
     *
     * @return String
     */
    public String getSystemName()
    {
        return systemName;
    }

    /**
     * Установить системное имя связи
     *
     * @param name Системное имя связи
     */
    public void setSystemName(String name)
    {
        systemName = name;
    }

    /**
     * Имя для основного документа
     *
     * @return String
     */
    public String getOwnerName()
    {
        return ownerName;
    }

    /**
     * Имя для основного документа
     *
     * @param name Имя для основного документа
     */
    public void setOwnerName(String name)
    {
        ownerName = name;
    }

    /**
     * Имя для вложенного документа
     *
     * @return String
     */
    public String getItemName()
    {
        return itemName;
    }

    /**
     * Имя для вложенного документа
     *
     * @param name Имя для вложенного документа
     */
    public void setItemName(String name)
    {
        itemName = name;
    }

    /**
     * Системное имя
     *
     * @return String
     */
    public String toString()
    {
        return systemName;
    }

    /**
     * Сравнение объектов
     *
     * @param o Объект для сравнения
     * @return int
     */
    public int compareTo(Object o)
    {
        // Types are ordered by system name through toString().
        return  toString().compareTo(o.toString());
    }

    /**
     * Сравнение на равенство
     *
     * @param o Object
     * @return boolean
     */
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof LinkType))
        {
            return false;
        }

        // Two types are equal when their system names match exactly; the ID is not compared.
        return toString().equals(o.toString());
    }

    /**
     * Есть ли в базе документы с таким типом связи?
     *
     * @return boolean
     * @throws SQLException
     */
    public boolean isUsageInDoc() throws SQLException
    {
        // ID 0 means the type is not yet stored, so no document can use it and no query runs.
        if (dbID == 0)
        {
            return false;
        }

        db.lockConnection();
        try
        {
            PreparedStatement stmt = db.getStatement("LinkType.usageInDoc");
            try
            {
                stmt.setInt(1, dbID);
                ResultSet rs = stmt.executeQuery();
                try
                {
                    // An empty result counts as unused.
                    if (!rs.next())
                    {
                        return false;
                    }

                    return rs.getInt(1) > 0;
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                db.recycle(stmt);
            }
        }
        finally
        {
            db.releaseConnection();
        }
    }

    /**
     * Сохранить
     *
     * @throws SQLException
     */
    public void save() throws SQLException
    {
        // The flag is read before super.save(), so only a type that was new is appended. Saving a
        // stored type again does not duplicate it in the list.
        boolean newObject = !this.idExist;

        super.save();

        if (newObject)
        {
            listTypes.add(this);
            Collections.sort(listTypes);
        }
    }

    /**
     * Удалить объект
     *
     * @throws SQLException
     */
    public void delete() throws SQLException
    {
        super.delete();
        // Removal matches by system name through equals().
        listTypes.remove(this);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
