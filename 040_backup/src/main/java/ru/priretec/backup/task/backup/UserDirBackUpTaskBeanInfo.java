/*
 * Publishes JavaBeans metadata for UserDirBackUpTask so its settings can be edited through
 * TaskInfoPropertyPanel. Eight properties are described, each looked up by accessor name on the
 * task and given display texts. Most of them also get an editor class or named attributes, and the
 * bean descriptor fixes the display order. The "dependsOn" attributes tie both date fields to
 * useFileFilter, just as the task builds its time filter only when that flag is set.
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
import ru.priretec.backup.utils.StringDirectoryEditor;
import ru.priretec.backup.utils.UserFileEditor;
import ru.priretec.backup.view.TaskInfoPropertyPanel;

public class UserDirBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults 
{
    private final static Class beanClass = UserDirBackUpTask.class; 
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Сохранение файлов");
        desc.setShortDescription("Сохранение файлов");
        // Seven properties are ordered here; registrator, described first below, is not among
        // them.
        desc.setValue("PropertyOrder", new String[]{"source",
                                                    "destination",
                                                    "deleteData",
                                                    "useFileFilter",
                                                    "beginDate",
                                                    "endDate",
                                                    "processEmptyDirectory"});
        return desc;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;
            pd = new PropertyDescriptor("registrator", beanClass);
            pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
            // Registrator depends on every other property described in this class. In the other
            // task descriptions it depends only on the dates and deleteData.
            pd.setValue("dependsOn", "source;destination;beginDate;endDate;deleteData;useFileFilter;processEmptyDirectory");
            list.add(pd);
            pd = new PropertyDescriptor("source", beanClass);
            pd.setDisplayName("Исходный каталог");
            pd.setShortDescription("Каталог, из которого беруться данные");
            // Source is edited as a directory with StringDirectoryEditor and, unlike destination,
            // is not flagged "CreationOnly".
            pd.setPropertyEditorClass(StringDirectoryEditor.class);
            list.add(pd);
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, в котором сохраняются данные");
            // Destination uses UserFileEditor, not the StringFileChanger used by the other tasks.
            // It keeps the dependency on both dates and is flagged "CreationOnly".
            pd.setPropertyEditorClass(UserFileEditor.class);
            pd.setValue("dependsOn", "beginDate;endDate");
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            pd = new PropertyDescriptor("deleteData", beanClass);
            pd.setDisplayName("Удалять исходные данные");
            pd.setShortDescription("Удалять исходные данные после архивации");
            list.add(pd);
            // UseFileFilter has only display texts, but the two date descriptors below name it in
            // their "dependsOn" attribute.
            pd = new PropertyDescriptor("useFileFilter", beanClass);
            pd.setDisplayName("Использовать фильтр");
            pd.setShortDescription("Использовать фильтрацию файлов по дате");
            list.add(pd);
            pd = new PropertyDescriptor("beginDate", beanClass);
            pd.setDisplayName("Начало периода");
            pd.setShortDescription("Начало периода отбора данных");
            pd.setValue("dependsOn", "useFileFilter");
            pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
            pd = new PropertyDescriptor("endDate", beanClass);
            pd.setDisplayName("Конец периода");
            pd.setShortDescription("Конец периода отбора данных");
            pd.setValue("dependsOn", "useFileFilter");
            pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
            // ProcessEmptyDirectory, like deleteData, gets display texts only.
            pd = new PropertyDescriptor("processEmptyDirectory", beanClass);
            pd.setDisplayName("Пустые каталоги");
            pd.setShortDescription("Архивировать пустые каталоги");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            // A missing accessor makes the PropertyDescriptor constructor throw, and that
            // exception becomes an unchecked Error with the message text.
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Index 0 selects registrator, the first descriptor in the array.
        return 0;
    }
}
