/*
 * Describes key beans to java.beans introspection from one flat table that holds four strings per
 * property: the property name, the display name, a short description and an optional editor class
 * name. getBeanDescriptor publishes the property order from the first column of that table.
 * getPropertyDescriptors builds one descriptor per row against the subclass's bean class and
 * attaches an editor when one is named. Subclasses supply the bean class and may override the
 * display names, short descriptions and editors.
 */
package com.priretec.courier.crypto;

import com.priretec.util.Msg;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo класс для AbstractKey
 *
 */
public abstract class AbstractKeyBeanInfo extends SimpleBeanInfo {

    /**
     * This is the row stride rather than the number of properties: 20 entries / 4 gives 5
     * properties, and NAME..INFO are row numbers.
     */
    private static final int PROPERTY_COUNT = 4;
    public static final int NAME           =  0;
    public static final int ALGORITHM      =  1;
    public static final int PUBLIC_KEY     =  2;
    public static final int PRIVATE_KEY    =  3;
    public static final int INFO           =  4;

    private static final String[] PROPERTIES = {
        "name",         "Наименование",                 "Наименование ключа",   null,
        "algorithm",    "Алгоритм",                     "Криптографический алгоритм", null,
        "publicKeyRef", "Открытый ключ",                "Идентификатор открытого ключа", null,
        "privateKeyRef","Закрытый ключ",                "Идентификатор закрытого ключа", null,
        "info",         "Ограничения:",                 "Ограничения действия ключа",     "com.priretec.courier.crypto.KeyInfoEditor",
    };

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor desc = new BeanDescriptor(getBeanClass());
        desc.setDisplayName(displayName());
        desc.setShortDescription(displayName());
        desc.setValue("ListDescription", listDisplayName());

        int len = PROPERTIES.length / PROPERTY_COUNT;
        String[] values = new String[len];
        for (int i = 0; i < len; i ++) {
            values[i] = PROPERTIES[i * PROPERTY_COUNT ];
        }
        desc.setValue("PropertyOrder", values);
        
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            int len = PROPERTIES.length / PROPERTY_COUNT;
            PropertyDescriptor[] descriptor = new PropertyDescriptor[len];
            for (int i = 0; i < len; i ++) {
                int index = i * PROPERTY_COUNT;
                descriptor[i] = new PropertyDescriptor(PROPERTIES[index], getBeanClass());
                descriptor[i].setDisplayName(PROPERTIES[index + 1]);
                // getShortDescription receives the flat index (row*4), while getEditorClass
                // receives the row number. For row 2 they read PROPERTIES[10] and PROPERTIES[11];
                // overrides must keep these two conventions.
                descriptor[i].setShortDescription(getShortDescription(index));
                Class editor = getEditorClass(i);
                if (editor != null) {
                    descriptor[i].setPropertyEditorClass(editor);
                }
            }
            return descriptor;
        } catch (IntrospectionException intEx) {
            // A missing getter or setter for a listed name makes PropertyDescriptor throw, and
            // that is turned into an unchecked Error.
            throw new Error(intEx.toString());
        }
    }

    public abstract Class getBeanClass();
    public String displayName() {
        return "Ключ криптографии";
    }
    public String listDisplayName() {
        return "Ключи криптографии";
    }
    public int getDefaultPropertyIndex() {
        return NAME;
    }

    protected String getShortDescription(int index) {
        return PROPERTIES[ index + 2 ];
    }

    protected Class getEditorClass(int index) {
        Class result = null;
        String editorName = PROPERTIES[index * PROPERTY_COUNT + 3];
        if (editorName != null) {
            try {
                // A class that cannot be loaded is logged, and the property then has no custom
                // editor.
                result = Class.forName(editorName);
            } catch (Exception ex) {
                Msg.logStackTrace(ex);
            }
        }
        return result;
    }
}
