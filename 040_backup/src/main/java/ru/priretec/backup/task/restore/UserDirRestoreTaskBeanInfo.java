/*
 * Supplies JavaBeans introspection metadata for UserDirRestoreTask. The bean descriptor names
 * TaskInfoPropertyPanel as the customizer and gives the order source, then destination. Source
 * uses StringEditor and carries the "CreationOnly" flag. Destination uses StringDirectoryEditor
 * without that flag, so the two properties differ only in these settings.
 */
package ru.priretec.backup.task.restore;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

import ru.priretec.backup.task.TaskDefaults;
import ru.priretec.backup.utils.StringDirectoryEditor;
import ru.priretec.backup.utils.StringEditor;
import ru.priretec.backup.view.TaskInfoPropertyPanel;

public class UserDirRestoreTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {

    // The bean's class
    private static final Class beanClass = UserDirRestoreTask.class;

    public BeanDescriptor getBeanDescriptor() {
        // The second BeanDescriptor argument registers the customizer class shown when this task
        // is edited.
        BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);

        desc.setDisplayName("Восстановление файлов");
        desc.setShortDescription("Восстановление файлов");
        // These names must match the descriptors created in getPropertyDescriptors.
        desc.setValue("PropertyOrder", new String[] { "source", "destination" });
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;

            // This constructor binds to getSource and setSource on UserDirRestoreTask, so setting
            // source through this descriptor runs that class's setSource override.
            pd = new PropertyDescriptor("source", beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, из которого восстанавливаются данные");
            pd.setPropertyEditorClass(StringEditor.class);
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);

            // Destination has no "CreationOnly" value, unlike source.
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Каталог назначения");
            pd.setShortDescription("Каталог, в который переносятся данные");
            // StringDirectoryEditor is set as the editor for destination instead of StringEditor.
            pd.setPropertyEditorClass(StringDirectoryEditor.class);
            list.add(pd);

            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];

            list.toArray(rv);
            return rv;
        } catch ( IntrospectionException e ) {
            // The checked IntrospectionException becomes an Error since the method cannot declare
            // it.
            throw new Error(e.toString());
        }
    }

    /**
     * A bean may have a "default" property that is the property that will
     * mostly commonly be initially chosen for update.
     * @return  the default property; -1 of undefined
     */
    public int getDefaultPropertyIndex() {
        // Index 0 refers to "source", the first descriptor added.
        return 0;
    }

}
