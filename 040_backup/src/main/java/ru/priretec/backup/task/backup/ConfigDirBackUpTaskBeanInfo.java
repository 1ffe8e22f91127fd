/*
 * Supplies JavaBeans metadata for ConfigDirBackUpTask: TaskInfoPropertyPanel as the customizer and
 * five property descriptors. The custom attribute keys "PropertyOrder", "dependsOn" and
 * "CreationOnly" carry extra hints for the property panel. The descriptors are added in a fixed
 * order, and that order fixes the indexes that getDefaultPropertyIndex refers to.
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

public class ConfigDirBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults{

    private static final Class beanClass = ConfigDirBackUpTask.class;
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Сохранение файлов конфигурации системы");
        desc.setShortDescription("Сохранение файлов конфигурации системы");
        // Only source and destination are named in the display order; registrator and the two
        // dates are not listed.
        desc.setValue("PropertyOrder",new String[]{"source","destination"});
        return desc;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd = null;

            // The registrator has no display name and is edited with ChangeRegistratorEditor. Its
            // "dependsOn" value is a semicolon-separated list of property names, here beginDate
            // and endDate.
            pd = new PropertyDescriptor("registrator",beanClass);
            pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
            pd.setValue("dependsOn","beginDate;endDate");
            list.add(pd);
            
            pd = new PropertyDescriptor("beginDate",beanClass);
            pd.setDisplayName("Начало периода");
            pd.setShortDescription("Начало периода отбора данных");
            // beginDate and endDate both use CalendarEditor, so they share one date-editing
            // component type.
            pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
            
            pd = new PropertyDescriptor("endDate",beanClass);
            pd.setDisplayName("Конец периода");
            pd.setShortDescription("Конец периода отбора данных");
            pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
            
            pd = new PropertyDescriptor("source", beanClass);
            pd.setDisplayName("Исходный каталог");
            pd.setShortDescription("Каталог, из которого берутся данные");
            // Both source and destination are flagged CreationOnly; the task's constructor already
            // fills source from the configuration.
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, в котором сохраняются данные");
            // destination uses StringFileChanger and, like the registrator, depends on both dates.
            pd.setPropertyEditorClass(StringFileChanger.class);
            pd.setValue("dependsOn","beginDate;endDate");
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException exception){
            // An IntrospectionException from a descriptor without matching accessors becomes an
            // unchecked Error.
            throw new Error(exception.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is the registrator, the first descriptor added.
        return 0;
    }
    
}
