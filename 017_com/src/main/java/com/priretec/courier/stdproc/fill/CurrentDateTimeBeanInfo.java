/*
 * Reuses the current-date bean metadata for the date-and-time procedure by overriding only the
 * bean class and the display name.
 */
package com.priretec.courier.stdproc.fill;

public class CurrentDateTimeBeanInfo extends CurrentDateBeanInfo
{
    static Class currentDateTimeClass;

    protected Class getBeanClass()
    {
        return currentDateTimeClass == null ? ( currentDateTimeClass = classForName("com.priretec.courier.stdproc.fill.CurrentDateTime")) : currentDateTimeClass;
    }

    protected String getName()
    {
        return "Процедура \"Текущая дата и время\"";
    }

    /**
     * Static, so it hides rather than overrides the parent's identical helper.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }
}
