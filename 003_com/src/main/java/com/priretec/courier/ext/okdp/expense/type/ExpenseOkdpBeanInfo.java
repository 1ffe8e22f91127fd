/*
 * Describes the ExpenseOkdp bean to the property-sheet and table setup of ExpenseDefaultBeanInfo.
 * It relabels the bean descriptor, fixes the column order and adds an itogDetails column. The
 * "code" column gets a change handler. initPropertyes runs the parent's setup first, so inherited
 * descriptors such as "code" exist before this class adds to them or edits them.
 */
package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.table.ChangeCodeExpenseOkdp;
import com.priretec.courier.ext.okdp.expense.table.ColorCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Статья ОКДП
 */
public class ExpenseOkdpBeanInfo extends ExpenseDefaultBeanInfo {

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = super.getBeanDescriptor();
        desc.setDisplayName("Статья ОКДП");
        desc.setShortDescription("Статья ОКДП");
        desc.setValue("ListDescription", "Статьи ОКДП");
        desc.setValue("Page.Name", "ОКДП");
        return desc;
    }

    protected Class<?> getBeanClass() {
        return ExpenseOkdp.class;
    }

    @Override
    protected String[] getPropertyOrder() {
        return new String[]{
                    "code", 
                    "name", 
                    "sum", 
                    "itogDetails"};
    }

    protected void initPropertyes()
            throws IntrospectionException {
        super.initPropertyes();

        PropertyDescriptor p;

        // The descriptor is built against getBeanClass(), so a subclass that overrides
        // getBeanClass gets itogDetails resolved against its own bean class. The column uses a
        // color renderer, is creation-only and is marked for page calculation.
        p = new PropertyDescriptor("itogDetails", getBeanClass());
        p.setDisplayName("Сумма расшифровки");
        p.setShortDescription("Сумма статей детализации");
        p.setValue("TableCellRendererClass", ColorCellRenderer.class);
        p.setValue("CreationOnly", Boolean.TRUE);
        p.setValue("PageInfo.Calc", Boolean.TRUE);
        add(p);

        get("code").setValue("ChangerValue", ChangeCodeExpenseOkdp.class);
    }
}
