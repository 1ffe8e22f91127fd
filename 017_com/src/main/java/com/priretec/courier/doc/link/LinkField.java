/*
 * Describes one named, typed field of a document link. A fixed table pairs each allowed field name
 * with the exact Java class its value must have. An instance holds one name from that table,
 * stored in its canonical spelling, plus a value checked against that class. Values are set either
 * directly as objects or from text, which is turned into the field's class through a LinkType
 * lookup or through reflection on that class. Table classes are resolved by name through loadClass
 * and cached in static fields.
 */
package com.priretec.courier.doc.link;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Класс для работы с ссылками на документы.
 * Описаны все возможные поля ссылок.
 */
public class LinkField
{
    // имена полей
    static final String FIELD_TYPE = "type";
    static final String FIELD_CRITICAL = "critical";
    static final String FIELD_OWNERINFO = "ownerInfo";
    static final String FIELD_ITEMINFO = "itemInfo";
    static final String FIELD_ITEMTYPE = "itemType";
    static final String FIELD_ITEMORG = "itemOrg";
    static final String FIELD_ITEMCREATOR = "itemCreator";
    static final String FIELD_ITEMREMOVE = "itemRemove";
    static final String FIELD_DESC = "desc";
    /**
     * Parallel to types: names[i] has type types[i], e.g. "critical" is Boolean, "itemCreator"
     * Integer, "itemRemove" Timestamp; a new field needs the same position in both arrays.
     */
    private static final String[] names =
    new String[] {
        FIELD_TYPE, FIELD_CRITICAL, FIELD_OWNERINFO, FIELD_ITEMINFO,
        FIELD_ITEMTYPE, FIELD_ITEMORG, FIELD_ITEMCREATOR, FIELD_ITEMREMOVE,
        FIELD_DESC};

    /**
     * Each cache field is still null on first read, so the first entry for a class loads it and
     * later entries reuse it.
     */
    private static final Class[] types =
    new Class[] {
        LinkField.linkTypeClass == null ? LinkField.linkTypeClass = loadClass("com.priretec.courier.doc.link.LinkType") : LinkField.linkTypeClass,
        LinkField.booleanClass == null ? LinkField.booleanClass = loadClass("java.lang.Boolean") : LinkField.booleanClass,
        LinkField.stringClass == null ? LinkField.stringClass = loadClass("java.lang.String") : LinkField.stringClass,
        LinkField.stringClass == null ? LinkField.stringClass = loadClass("java.lang.String") : LinkField.stringClass,
        LinkField.stringClass == null ? LinkField.stringClass = loadClass("java.lang.String") : LinkField.stringClass,
        LinkField.stringClass == null ? LinkField.stringClass = loadClass("java.lang.String") : LinkField.stringClass,
        LinkField.integerClass == null ? LinkField.integerClass = loadClass("java.lang.Integer") : LinkField.integerClass,
        LinkField.timestampClass == null ? LinkField.timestampClass = loadClass("java.sql.Timestamp") : LinkField.timestampClass,
        LinkField.stringClass == null ? LinkField.stringClass = loadClass("java.lang.String") : LinkField.stringClass};

    private String name;
    private Object value = null;

    /**
     * Class caches, null until first needed; objectClass is filled only by the valueOf(Object)
     * lookup in setValueString.
     */
    static Class linkTypeClass;
    static Class booleanClass;
    static Class stringClass;
    static Class integerClass;
    static Class timestampClass;
    static Class objectClass;

    /**
     * Имена полей ссылки
     *
     * @return String[]
     */
    public static String[] getNames()
    {
        return names;
    }

    /**
     * Класс для типа параметра
     *
     * @param name String
     * @return Class
     * @throws NoClassDefFoundError
     */
    public static Class getType(String name) throws NoClassDefFoundError
    {
        for (int i = 0; i < names.length; i++)
        {
            // Matching is case-insensitive and the first match wins; an unknown name throws
            // NoClassDefFoundError, and a null name throws NullPointerException.
            if (name.equalsIgnoreCase(names[i]))
            {
                return types[i];
            }
        }
        throw new NoClassDefFoundError("Не найден тип поля " + name);
    }

    /**
     * Конструктор
     *
     * @param name String
     */
    public LinkField(String name)
    {
        this(name, null);
    }

    /**
     * Конструктор
     *
     * @param name String
     * @param value Object
     */
    public LinkField(String name, Object value)
    {
        // проверка имени поля
        getType(name);

        // The getType call above has already rejected unknown names, so this always matches and
        // stores the canonical spelling, e.g. "ITEMORG" becomes "itemOrg".
        for (int i = 0; i < names.length; i++)
        {
            if (name.equalsIgnoreCase(names[i]))
            {
                this.name = names[i];
                break;
            }
        }

        // The value goes through the type check; null is accepted.
        setValue(value);
    }

    /**
     * Наименование поля
     *
     * @return String
     */
    public String getName()
    {
        return name;
    }

    /**
     * Значение
     *
     * @param newValue Object
     */
    public void setValue(Object newValue) throws IncompatibleClassChangeError,
    NoClassDefFoundError
    {
        // Requires exact class equality, so a subclass is rejected. For example, an Integer for
        // "desc" throws IncompatibleClassChangeError naming the field, the expected class and the
        // actual class.
        if (newValue == null || newValue.getClass().equals(getType(name)))
        {
            value = newValue;
        }
        else
        {
            throw new IncompatibleClassChangeError(name + " (" +
                    getType(name) + ") " + newValue.getClass());
        }
    }

    /**
     * Значение
     *
     * @return Object
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Значение в виде строки
     *
     * @return String
     */
    public String getValueString()
    {
        // For a LinkType value this is its system name.
        return (value == null) ? null : value.toString();
    }

    /**
     * Установить значение
     *
     * @param text String
     * @throws Exception
     */
    public void setValueString(String text) throws Exception
    {
        // Null text clears the value without any conversion.
        if (text == null)
        {
            value = null;
        }
        else
        {
            // класс поля
            Class type = getType(name);

            // тип связи
            if (type.equals(linkTypeClass == null ? linkTypeClass = loadClass("com.priretec.courier.doc.link.LinkType") : linkTypeClass))
            {
                // Looks up the loaded link types by system name, ignoring case; an unknown name
                // throws EUnknownLinkType.
                value = LinkType.getLinkType(text);
            }
            else
            {
                // Conversion order: public constructor(String), then static valueOf(String), then
                // valueOf(Object), then the no-argument constructor. For example, "42" for
                // itemCreator becomes new Integer("42"), while itemRemove's Timestamp has no
                // String constructor and goes to Timestamp.valueOf(text).
                try
                {
                    // будем искать конструктор с параметром String
                    Constructor constructor = type.getConstructor(
                            stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
                    // Failures inside the constructor, such as bad number text, propagate to the
                    // caller.
                    value = constructor.newInstance(text);
                }
                catch (NoSuchMethodException e)
                {
                    // сделаем по-другому
                    Method mt = null;
                    try
                    {
                        mt = type.getMethod("valueOf",
                                stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
                    }
                    catch (NoSuchMethodException e2)
                    {
                        try
                        {
                            mt = type.getMethod("valueOf",
                                    objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass);
                        }
                        catch (NoSuchMethodException e3)
                        {
                            // метода valueOf нет
                        }
                    }

                    if (mt != null)
                    {
                        // A null target is passed because valueOf is static.
                        value = mt.invoke(null, text);
                    }
                    else
                    {
                        // The text is discarded here and a default instance is stored.
                        value = type.newInstance();
                    }
                }
            }
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause.
     */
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
