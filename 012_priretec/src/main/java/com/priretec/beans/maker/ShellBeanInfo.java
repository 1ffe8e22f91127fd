/*
 * Describes Shell to java.beans introspection, with ShellCustomizer as its customizer and two
 * properties, className and text, in that order. The descriptor also carries two named extra
 * values, ListDescription and PropertyOrder, for whatever tool reads this bean info.
 */
package com.priretec.beans.maker;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * Класс BeanInfo для оболочки-генератора.
 */
public class ShellBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    // фабрикуемый класс
    private static final Class bean = Shell.class;

    /**
     * Получает описание бина.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor( bean, ShellCustomizer.class );
        desc.setDisplayName( "\u041e\u0431\u043e\u043b\u043e\u0447\u043a\u0430" );
        desc.setShortDescription( "\u041e\u0431\u043e\u043b\u043e\u0447\u043a\u0430" );
        desc.setValue("ListDescription", "\u0421\u043f\u0438\u0441\u043e\u043a \u043e\u0431\u044a\u0435\u043a\u0442\u043e\u0432");
        // PropertyOrder lists the same two names as the descriptors below, in the same order.
        desc.setValue( "PropertyOrder", new String [] {
            "className",
            "text"
        } );
        return desc;
    }

    /**
     * Получает описание свойств.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Each PropertyDescriptor(name, class) needs both a getter and a setter. Shell's empty
        // setClassName and setText meet that need; without them IntrospectionException is thrown
        // and rethrown as an Error.
        try {
            Vector list = new Vector();

            // нарисуем основной класс фабрикуемого объекта
            PropertyDescriptor pd = new PropertyDescriptor("className", bean );
            pd.setDisplayName("\u0418\u043c\u044f \u043a\u043b\u0430\u0441\u0441\u0430");
            list.addElement(pd);

            // нарисуем текстовое представление объекта
            pd = new PropertyDescriptor("text", bean );
            pd.setDisplayName("\u0422\u0435\u043a\u0441\u0442\u043e\u0432\u043e\u0435 \u043f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u0438\u0435");
            list.addElement(pd);

            // The Vector is copied into an array sized to its two elements.
            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;

        } catch (IntrospectionException ex) {
            throw new Error(ex.toString());
        }
    }

    /**
     * Получает индекс дескриптора свойства,
     * отображаемый по умолчанию.
     */
    public int getDefaultPropertyIndex() {
        // Index 0 selects className.
        return 0;
    }

} // class ShellBeanInfo
