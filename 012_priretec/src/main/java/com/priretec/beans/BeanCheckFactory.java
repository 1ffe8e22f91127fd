package com.priretec.beans;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Эта функция устанавливает "фиктивное" свойство в PropertyDescriptor, которое отвечает за проверку изменений. Значение этое  PropertyEditorClass::
 * 1.  Обязательно наследуется от IBeanChecker;
 * 2.  Имеет открытый конструктор без параметров;
 * <p/>
 * Функция возвращает описатель в случае успеха или null, если что-то пошло не так...
 */
public class BeanCheckFactory {
  
    static public PropertyDescriptor addChecker(Class bean, Class checker) {
        try {
            // Reuses the read-only hashCode getter, which every class has, so this works for any
            // bean class. The checker class travels in the editor-class slot.
            PropertyDescriptor pd = new PropertyDescriptor("hashCode", bean, "hashCode", null);
            pd.setHidden(true);
            pd.setPropertyEditorClass(checker);
            // getChecker finds the checker by this flag, not by the property name.
            pd.setValue("checkOnClose", Boolean.TRUE);
            return pd;
        } catch (Throwable t) {
            // Описатель создать не удалось
        }
        return null;
    }

    static public IBeanChecker getChecker(Object bean) throws Exception {
        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
        PropertyDescriptor[] propDesc = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < propDesc.length; i++) {
            PropertyDescriptor pd = propDesc[i];
            // Only the first flagged descriptor counts. Without one the result is null. The
            // checker class needs a public no-argument constructor for newInstance.
            if (Boolean.TRUE.equals(pd.getValue("checkOnClose"))) {
                return (IBeanChecker) pd.getPropertyEditorClass().newInstance();
            }
        }
        return null;
    }

}
