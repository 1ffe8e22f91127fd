/*
 * Describes ArchivePeriodUpdateTask to the JavaBeans introspector: a bean descriptor that names
 * TaskInfoPropertyPanel as its customizer, and a single "destination" property labelled as the
 * storage.
 */
package ru.priretec.backup.task.backup;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

import ru.priretec.backup.task.TaskDefaults;
import ru.priretec.backup.view.TaskInfoPropertyPanel;

public class ArchivePeriodUpdateTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults{

    private static final Class beanClass = ArchivePeriodUpdateTask.class;
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Обновление архивных периодов");
        desc.setShortDescription("Обновление архивных периодов");
        // "PropertyOrder" and the later "CreationOnly" are custom attribute keys stored in the
        // descriptors for the property panel; the order lists only destination.
        desc.setValue("PropertyOrder",new String[]{"destination"});
        return desc;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd = null;
            
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Хранилище");
            pd.setShortDescription("Хранилище обновляемых данных");
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException exception){
            // PropertyDescriptor throws IntrospectionException when the bean class lacks matching
            // accessors, and it is rethrown as an unchecked Error so that the SimpleBeanInfo
            // signature is kept.
            throw new Error(exception.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is the destination descriptor, the only one returned.
        return 0;
    }
    
}
