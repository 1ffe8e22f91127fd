/*
 * Describes ExpenseTarget to the property-sheet and table setup. It relabels the bean and orders
 * five columns. After the parent's initPropertyes, it adds the two computed totals and attaches a
 * change handler to the code column.
 */
package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.table.ChangeCodeExpenseTarget;
import com.priretec.courier.ext.okdp.expense.table.ColorCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Целевая статья
 */
public class ExpenseTargetBeanInfo extends ExpenseDefaultBeanInfo {

    @Override
    public BeanDescriptor getBeanDescriptor() {
        // No "Page.Name" value is set here, unlike the ОКДП and РСВДП descriptions.
        BeanDescriptor desc = super.getBeanDescriptor();
        desc.setDisplayName("Целевая статья");
        desc.setShortDescription("Целевая статья");
        desc.setValue("ListDescription", "Экономические статьи");
        return desc;
    }

    protected Class getBeanClass() {
        return ExpenseTarget.class;
    }

    @Override
    protected String[] getPropertyOrder() {
        return new String[]{
                    "code", 
                    "name", 
                    "sum", 
                    "itogEconomic", 
                    "itogOkdp"};
    }

    protected void initPropertyes() throws IntrospectionException {
        super.initPropertyes();

        PropertyDescriptor p;

        // Both totals use ColorCellRenderer and are creation-only. Unlike the itogDetails columns
        // of the other descriptions, neither is flagged "PageInfo.Calc".
        p = new PropertyDescriptor("itogEconomic", getBeanClass());
        p.setDisplayName("Сумма экон.статей");
        p.setShortDescription("Сумма экономических статей");
        p.setValue("TableCellRendererClass", ColorCellRenderer.class);
        p.setValue("CreationOnly", Boolean.TRUE);
        add(p);

        // Labelled as the РСВДП total; it matches ExpenseTarget, whose itogOkdp is gathered from
        // the children's itogOkdp values.
        p = new PropertyDescriptor("itogOkdp", getBeanClass());
        p.setDisplayName("Сумма статей РСВДП");
        p.setShortDescription("Сумма статей РСВДП");
        p.setValue("TableCellRendererClass", ColorCellRenderer.class);
        p.setValue("CreationOnly", Boolean.TRUE);
        add(p);

        get("code").setValue("ChangerValue", ChangeCodeExpenseTarget.class);
    }
}
