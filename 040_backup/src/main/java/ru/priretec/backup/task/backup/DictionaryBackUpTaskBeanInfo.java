/*
 * Declares JavaBeans metadata for DictionaryBackUpTask: LargeObjectPropertyPanel as the
 * customizer, the display order destination, allTables, tables, and four descriptors linked
 * through their custom "dependsOn" attributes.
 */
package ru.priretec.backup.task.backup;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

import ru.priretec.backup.task.TaskDefaults;
import ru.priretec.backup.utils.ChangeRegistratorEditor;
import ru.priretec.backup.utils.StringFileEditor;
import ru.priretec.backup.utils.TableEditor;
import ru.priretec.backup.view.LargeObjectPropertyPanel;

public class DictionaryBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults{

    private static final Class beanClass = DictionaryBackUpTask.class;
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass, LargeObjectPropertyPanel.class);
        desc.setDisplayName("Сохранение справочников");
        desc.setShortDescription("Сохранение справочников");
        desc.setValue("PropertyOrder",new String[]{"destination", "allTables", "tables"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            PropertyDescriptor pd = null;
            
            // The registrator depends on all three displayed properties, listed
            // semicolon-separated.
            pd = new PropertyDescriptor("registrator",beanClass);
            pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
            pd.setValue("dependsOn","destination;allTables;tables");
            list.add(pd);
            
            pd = new PropertyDescriptor("destination",beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, в котором сохраняются данные");
            // destination is edited with StringFileEditor and, unlike in the other tasks, is not
            // flagged CreationOnly.
            pd.setPropertyEditorClass(StringFileEditor.class);
            pd.setValue("dependsOn","beginDate;endDate");
            list.add(pd);
            
            // No editor class is set for allTables, so the standard JavaBeans editor lookup for
            // its type applies.
            pd = new PropertyDescriptor("allTables",beanClass);
            pd.setDisplayName("Архивировать все справочники");
            pd.setShortDescription("Архивировать все справочники");
            list.add(pd);
            
            pd = new PropertyDescriptor("tables",beanClass);
            pd.setDisplayName("Справочники");
            pd.setShortDescription("Справочники для архивирования");
            // tables depends on allTables, since getDataList ignores the chosen tables when
            // allTables is true.
            pd.setPropertyEditorClass(TableEditor.class);
            pd.setValue("dependsOn","allTables");
            list.add(pd);
            
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException exception){
            // A descriptor without matching accessors raises IntrospectionException, which is
            // rethrown as an Error.
            throw new Error(exception.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is the registrator, the first descriptor added.
        return 0;
    }

}
