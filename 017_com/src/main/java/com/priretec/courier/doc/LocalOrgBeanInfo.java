/*
 * Supplies JavaBeans metadata for LocalOrg to a property-sheet UI. It marks the bean hidden, adds
 * "ListDescription" and "PropertyOrder" values, and describes six properties. Two of them get
 * folder editors limited to the draft or trash folder type.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.LimitLengthStringEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class LocalOrgBeanInfo extends SimpleBeanInfo {
    private static final Class beanClass = LocalOrg.class;

    public LocalOrgBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor result = new BeanDescriptor(beanClass);
        result.setDisplayName("Организация");
        result.setShortDescription("Организация");
        result.setHidden(true);
        result.setValue("ListDescription", "Организации");
        // Names the same six properties as getPropertyDescriptors but in another order. A view
        // wanting this order must read this value, not the array order.
        result.setValue("PropertyOrder",
                        new String[] {
                        "systemName", "name",
                        "defaultFolder", "trashFolder",
                        "exchangeAgreement",
                        "locked"});
        return result;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {

            List properties = new ArrayList();

            PropertyDescriptor pr;

            // The PropertyDescriptor constructor looks for isX or getX and setX on LocalOrg and
            // throws IntrospectionException if either is missing, so renaming an accessor breaks
            // this method.
            pr = new PropertyDescriptor("name", beanClass);
            pr.setDisplayName("Наименование");
            pr.setShortDescription("Наименование организации");
            properties.add(pr);

            pr = new PropertyDescriptor("systemName", beanClass);
            // A length-limited string editor is used for the system name only.
            pr.setPropertyEditorClass(LimitLengthStringEditor.class);
            pr.setDisplayName("Системное имя");
            pr.setShortDescription("Имя организации в системе");
            properties.add(pr);

            pr = new PropertyDescriptor("locked", beanClass);
            pr.setDisplayName("Заблокировать");
            pr.setShortDescription("Заблокировать бюджет организации");
            properties.add(pr);

            pr = new PropertyDescriptor("exchangeAgreement", beanClass);
            pr.setDisplayName("Форматы обмена");
            pr.setShortDescription("Соглашение о форматах обмена");
            properties.add(pr);

            pr = new PropertyDescriptor("defaultFolder", beanClass);
            pr.setDisplayName("Рабочая папка");
            pr.setShortDescription("Рабочая папка");
            // Limits the choice to folders of the "Draft" type.
            pr.setPropertyEditorClass(LocalOrgDefaultFolderEditor.class);
            properties.add(pr);

            pr = new PropertyDescriptor("trashFolder", beanClass);
            pr.setDisplayName("Папка для удаленных документов");
            pr.setShortDescription("Папка для удаленных документов");
            // Limits the choice to folders of the "Trash" type.
            pr.setPropertyEditorClass(LocalOrgTrashFolderEditor.class);
            properties.add(pr);

            PropertyDescriptor propVec[] = new PropertyDescriptor[properties.
                    size()];
            properties.toArray(propVec);
            return propVec;
        }
        catch (IntrospectionException ex) {
            // A failed introspection means the names above no longer match LocalOrg, so it
            // surfaces as an Error, not a checked exception.
            throw new Error(ex.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is "name", the first descriptor added.
        return 0;
    }
}
