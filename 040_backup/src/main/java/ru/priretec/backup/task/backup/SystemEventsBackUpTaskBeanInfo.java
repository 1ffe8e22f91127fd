/*
 * Supplies JavaBeans metadata for SystemEventsBackUpTask. The bean descriptor carries
 * TaskInfoPropertyPanel as customizer and a preferred property order. Five property descriptors
 * follow, and their editor classes and named attributes govern how the task's settings are edited.
 * Compared with the root-directory description, this list adds deleteData and has no source.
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

public class SystemEventsBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults
{
    private final static Class beanClass = SystemEventsBackUpTask.class;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Сохранение Журнала аудита");
        desc.setShortDescription("Сохранение Журнала аудита");
        // The order covers four of the five described properties; registrator is left out.
        desc.setValue("PropertyOrder", new String[]{"destination",
                                                    "beginDate",
                                                    "endDate",
                                                    "deleteData"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            // Registrator's "dependsOn" list also names deleteData, while destination's list names
            // only the two dates.
            PropertyDescriptor pd = new PropertyDescriptor("registrator", beanClass);
            pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
            pd.setValue("dependsOn", "beginDate;endDate;deleteData");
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
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, в котором сохраняются данные");
            pd.setValue("CreationOnly", Boolean.TRUE);
            pd.setPropertyEditorClass(StringFileChanger.class);
            pd.setValue("dependsOn", "beginDate;endDate");
            list.add(pd);
            // DeleteData gets only display texts, with no editor class or attributes. The
            // constructor needs isDeleteData or getDeleteData plus setDeleteData on the task class
            // or a superclass.
            pd = new PropertyDescriptor("deleteData", beanClass);
            pd.setDisplayName("Удалять исходные данные");
            pd.setShortDescription("Удалять исходные данные после архивации");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            // An introspection failure is rethrown as an Error holding only the message text.
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Returns the position of "registrator", the first descriptor added.
        return 0;
    }
}
