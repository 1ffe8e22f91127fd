/*
 * Bean metadata for DocumentsGenerator that lists its three generator properties in a fixed
 * display order with Russian labels, defaulting to the first one.
 */
package ru.priretec.courier.doc.generator;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class DocumentsGeneratorBeanInfo extends SimpleBeanInfo 
{
    private static final Class<DocumentsGenerator> beanClass = DocumentsGenerator.class;

    /**
     * PropertyOrder fixes the display sequence to match the three descriptors below; the display
     * name is left empty.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("");
        desc.setShortDescription("Генератор документов");
        desc.setValue("PropertyOrder", new String[]{"ppGenerator","accountGenerator","textGenerator"});
        return desc;
    }

    /**
     * Each descriptor needs a matching getter and setter on DocumentsGenerator. A mismatch raises
     * IntrospectionException, which is rethrown as an Error.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(3);

            PropertyDescriptor pd = new PropertyDescriptor("ppGenerator", beanClass);
            pd.setDisplayName("Генератор платежных поручений и Журналов обрабртки документов");
            pd.setShortDescription("Генератор плптежных поручений и Журналов обрабртки документов");
            list.add(pd);

            pd = new PropertyDescriptor("accountGenerator", beanClass);
            pd.setDisplayName("Генератор выписок и п/п по выписке");
            pd.setShortDescription("Генератор выписок и п/п по выписке");
            list.add(pd);

            pd = new PropertyDescriptor("textGenerator", beanClass);
            pd.setDisplayName("Генератор текстовых документов");
            pd.setShortDescription("Генератор текстовых документов");
            list.add(pd);

            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            throw new Error(e.toString(), e);
        }
    }

    /**
     * Index 0 points to ppGenerator, the first descriptor in the returned array.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }
}
