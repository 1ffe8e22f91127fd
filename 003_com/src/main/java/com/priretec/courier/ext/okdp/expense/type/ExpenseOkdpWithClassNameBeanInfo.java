/*
 * Extends the ExpenseOkdp description for ExpenseOkdpWithClassName by putting a className column
 * between name and sum. getBeanClass returns the subclass, so the inherited initPropertyes also
 * resolves itogDetails against this class. className is creation-only and uses a multi-line
 * renderer.
 */
package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.table.MultiLineCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Статья ОКДП
 */
public class ExpenseOkdpWithClassNameBeanInfo extends ExpenseOkdpBeanInfo {

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = super.getBeanDescriptor();
        // The same column order is stored in the descriptor under "PropertyOrder" and also
        // returned by getPropertyOrder. A change to one list should be made in the other as well.
        desc.setValue("PropertyOrder", new String[]{"code", "name", "className", "sum", "itogDetails"});
        return desc;
    }

    protected Class getBeanClass() {
        return ExpenseOkdpWithClassName.class;
    }

    @Override
    protected String[] getPropertyOrder() {
        return new String[]{
                    "code",
                    "name",
                    "className",
                    "sum",
                    "itogDetails"};
    }

    protected void initPropertyes()
            throws IntrospectionException {
        super.initPropertyes();

        PropertyDescriptor p;

        p = new PropertyDescriptor("className", getBeanClass());
        p.setDisplayName("Класс статьи");
        p.setShortDescription("Наименование класса статьи");
        p.setValue("TableCellRendererClass", MultiLineCellRenderer.class);
        p.setValue("CreationOnly", Boolean.TRUE);
        add(p);
    }
}
