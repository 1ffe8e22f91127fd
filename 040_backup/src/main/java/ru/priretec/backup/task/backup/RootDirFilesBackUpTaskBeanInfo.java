/*
 * Describes RootDirFilesBackUpTask to JavaBeans introspection so a property sheet can show and
 * edit the task. getBeanDescriptor names the bean, attaches TaskInfoPropertyPanel as its
 * customizer class and records a preferred property order. getPropertyDescriptors lists five
 * properties. Each is bound to its accessors on the task, and most also get an editor class or
 * extra named attributes.
 */
package ru.priretec.backup.task.backup;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

import ru.priretec.backup.task.TaskDefaults;
import ru.priretec.backup.utils.CalendarEditor;
import ru.priretec.backup.utils.ChangeRegistratorEditor;
import ru.priretec.backup.utils.StringFileChanger;
import ru.priretec.backup.view.TaskInfoPropertyPanel;

public class RootDirFilesBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults
{
    private final static Class beanClass = RootDirFilesBackUpTask.class;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Сохранение файлов корневого каталога системы");
        desc.setShortDescription("Сохранение файлов корневого каталога системы");
        // "PropertyOrder" names only source and destination. Registrator and the two period dates
        // are described below but are not in this list.
        desc.setValue("PropertyOrder", new String[]{"source",
                                                    "destination"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;
            // The constructor finds the getter and setter for "registrator" by standard bean
            // naming, and throws IntrospectionException if RootDirFilesBackUpTask lacks them. The
            // "dependsOn" attribute is a semicolon-separated list of property names, here the two
            // period dates.
            pd = new PropertyDescriptor("registrator", beanClass);
            pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
            pd.setValue("dependsOn", "beginDate;endDate");
            list.add(pd);
            pd = new PropertyDescriptor("beginDate", beanClass);
            pd.setDisplayName("Начало периода");
            pd.setShortDescription("Начало периода отбора данных");
            pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
            pd = new PropertyDescriptor("endDate", beanClass);
            pd.setDisplayName("Конец периода");
            pd.setShortDescription("Конец периода отбора данных");
            pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
            pd = new PropertyDescriptor("source", beanClass);
            pd.setDisplayName("Исходный каталог");
            pd.setShortDescription("Каталог, из которого беруться данные");
            // Source is flagged "CreationOnly" like destination, but unlike destination it gets no
            // editor class.
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, в котором сохраняются данные");
            pd.setPropertyEditorClass(StringFileChanger.class);
            pd.setValue("dependsOn", "beginDate;endDate");
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            // Any failed accessor lookup becomes an unchecked Error carrying only the exception's
            // text, so callers need no throws clause.
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Index 0 is the "registrator" descriptor, the first one added to the array above.
        return 0;
    }
}
