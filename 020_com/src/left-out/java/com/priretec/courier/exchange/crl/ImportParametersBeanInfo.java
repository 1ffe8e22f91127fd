/*
 * Describes ImportParameters to JavaBeans introspection: a hidden bean descriptor with a fixed
 * property order, plus four property descriptors with display names. The file property uses a file
 * editor. Classes are resolved by name through loadClass and cached in static fields.
 */
package com.priretec.courier.exchange.crl;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class ImportParametersBeanInfo extends SimpleBeanInfo
{

    /**
     * Resolved during class initialisation while importParametersClass is still null, so loadClass
     * runs and its result is cached in that field as well.
     */
    private static final Class BEAN_CLASS = ImportParametersBeanInfo.importParametersClass == null ? (ImportParametersBeanInfo.importParametersClass = loadClass("com.priretec.courier.exchange.crl.ImportParameters")) : ImportParametersBeanInfo.importParametersClass;

    public ImportParametersBeanInfo()
    {
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(BEAN_CLASS);
        desc.setDisplayName("Параметры");
        desc.setShortDescription("Параметры");
        desc.setHidden(true);
        // PropertyOrder lists the same four names as getPropertyDescriptors, with file first.
        desc.setValue("PropertyOrder", (new String[] {
            "file", "signAlgorithm", "cryptoAlgorithm", "createUpgrade"
        }));
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            List list = new ArrayList();
            // Each PropertyDescriptor(name, class) requires a matching getter (isCreateUpgrade for
            // the boolean) and setter on ImportParameters; otherwise the IntrospectionException is
            // rethrown as an Error.
            PropertyDescriptor pd = new PropertyDescriptor("file", BEAN_CLASS);
            pd.setDisplayName("Файл");
            pd.setShortDescription("Файл, содержащий список отозванных сертификатов");
            // The file editor class is loaded on first use and reused after that.
            pd.setPropertyEditorClass(fileEditorClass == null ? (fileEditorClass = loadClass("com.priretec.beans.editors.FileEditor")) : fileEditorClass);
            list.add(pd);
            pd = new PropertyDescriptor("signAlgorithm", BEAN_CLASS);
            pd.setDisplayName("Алгоритм подписи");
            pd.setShortDescription("Алгоритм подписи");
            list.add(pd);
            pd = new PropertyDescriptor("cryptoAlgorithm", BEAN_CLASS);
            pd.setDisplayName("Алгоритм шифрования");
            pd.setShortDescription("Алгоритм шифрования");
            list.add(pd);
            pd = new PropertyDescriptor("createUpgrade", BEAN_CLASS);
            pd.setDisplayName("Создать обновление");
            pd.setShortDescription("Создать обновление при наличии отозванных сертификатов");
            list.add(pd);
            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException e)
        {
            throw new Error(e);
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Index 0 is the file property in the array built by getPropertyDescriptors.
        return 0;
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class becomes a NoClassDefFoundError, so callers never handle a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class importParametersClass;
    static Class fileEditorClass;
}
