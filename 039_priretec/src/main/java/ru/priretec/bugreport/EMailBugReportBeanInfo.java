/*
 * Describes EMailBugReport to JavaBeans introspection so a generic property panel can show it with
 * Russian labels. It declares four properties with display names and tool tips. It also picks a
 * multiline editor for the comment and a file editor for the debug file, and it leaves the debug
 * file without a write method.
 */
package ru.priretec.bugreport;

import com.priretec.beans.editors.FileEditor;
import com.priretec.beans.editors.MultilineTextEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс, инициализирующий BeanInfo для EMailBugReport.
 * Определяет свойства EMailBugReport для их общего редактирования
 *
 */
public class EMailBugReportBeanInfo extends SimpleBeanInfo
{    
    /**
     * Every descriptor below is built against this class, so each property name must match an
     * accessor on EMailBugReport.
     */
    private static final Class<EMailBugReport> beanClass = EMailBugReport.class;
    
    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Отчёт об ошибке");
        desc.setShortDescription("Отчёт об ошибке");
        // PropertyOrder is a named value stored on the descriptor for any reader that looks it up;
        // it lists the same names in the order the descriptors are added below.
        desc.setValue("PropertyOrder",
            new String[]
            {"target","desc","comment","debugFile"});
        return desc;
    }
    
    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();        
            PropertyDescriptor pd;
            // ---
            pd =  new PropertyDescriptor("target", beanClass);
            pd.setDisplayName("Адресат");
            pd.setShortDescription("Адресат для отчёта об ошибке");
            list.add(pd);
            // ---
            pd =  new PropertyDescriptor("desc", beanClass);
            pd.setDisplayName("Описание");
            pd.setShortDescription("Краткое описание ошибки");
            list.add(pd);
            // ---
            pd =  new PropertyDescriptor("comment", beanClass);
            pd.setDisplayName("Комментарий");
            pd.setShortDescription("Комментарий");
            pd.setPropertyEditorClass(MultilineTextEditor.class);
            list.add(pd); 
            // ---
            pd =  new PropertyDescriptor("debugFile", beanClass, "getDebugFile", null);
            pd.setDisplayName("Отладочный файл");
            pd.setShortDescription("Файл с отладочной информацией");
            pd.setPropertyEditorClass(FileEditor.class);
            list.add(pd);             
            // ---
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            // IntrospectionException arises when a named accessor is missing, for example after
            // renaming getComment; since the descriptors are fixed, it is rethrown as an Error.
            throw new Error(e.toString());
        }
    }    
    
    @Override
    public int getDefaultPropertyIndex()
    {
        // Index 0 points at the first descriptor in the returned array, which is target.
        return 0;
    }    
   
}
