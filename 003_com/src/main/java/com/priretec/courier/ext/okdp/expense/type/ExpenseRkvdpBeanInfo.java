/*
 * Describes ExpenseRkvdp to the property-sheet and table setup. It relabels the bean and orders
 * six columns. After the parent's initPropertyes, it adds descriptors for the second code, its
 * name and the detail total, then relabels the inherited code and name as the first pair. Each
 * code column gets a change handler through "ChangerValue". The second-code column also gets its
 * own cell editor.
 */
package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.table.ChangeCodeExpenseRkvdp;
import com.priretec.courier.ext.okdp.expense.table.ChangeCodeExpenseRkvdp2;
import com.priretec.courier.ext.okdp.expense.table.ColorCellRenderer;
import com.priretec.courier.ext.okdp.expense.table.ExpenseCodeTableCellEditor;
import com.priretec.courier.ext.okdp.expense.table.MultiLineCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Статья РСВДП
 */
public class ExpenseRkvdpBeanInfo extends ExpenseDefaultBeanInfo {

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = super.getBeanDescriptor();
        desc.setDisplayName("Статья РСВДП");
        desc.setShortDescription("Статья РСВДП");
        desc.setValue("ListDescription", "Статьи РСВДП");
        desc.setValue("Page.Name", "РСВДП");
        return desc;
    }

    protected Class getBeanClass() {
        return ExpenseRkvdp.class;
    }

    @Override
    protected String[] getPropertyOrder() {
        return new String[]{
                    "code", 
                    "name", 
                    "codeNext", 
                    "nameNext", 
                    "sum", 
                    "itogDetails"};
    }

    protected void initPropertyes()
            throws IntrospectionException {
        super.initPropertyes();

        PropertyDescriptor p;

        // codeNext is edited through ExpenseCodeTableCellEditor and gets ChangeCodeExpenseRkvdp as
        // its changer. The inherited code column below gets ChangeCodeExpenseRkvdp2.
        p = new PropertyDescriptor("codeNext", getBeanClass());
        p.setDisplayName("Код РСВДП2");
        p.setShortDescription("Код статьи РСВДП2");
        p.setValue("TableCellEditorClass", ExpenseCodeTableCellEditor.class);
        p.setValue("ChangerValue", ChangeCodeExpenseRkvdp.class);
        add(p);

        p = new PropertyDescriptor("nameNext", getBeanClass());
        p.setDisplayName("Наименование РСВДП2");
        p.setShortDescription("Наименование статьи РСВДП2");
        p.setValue("TableCellRendererClass", MultiLineCellRenderer.class);
        p.setValue("CreationOnly", Boolean.TRUE);
        add(p);

        // Same settings as the itogDetails column in the ОКДП description: color renderer,
        // creation-only and marked for page calculation.
        p = new PropertyDescriptor("itogDetails", getBeanClass());
        p.setDisplayName("Сумма расшифровки");
        p.setShortDescription("Сумма статей детализации");
        p.setValue("TableCellRendererClass", ColorCellRenderer.class);
        p.setValue("CreationOnly", Boolean.TRUE);
        p.setValue("PageInfo.Calc", Boolean.TRUE);
        add(p);

        // get("code") and get("name") can only find descriptors that super.initPropertyes created,
        // so these edits must come after that call.
        p = get("code");
        p.setDisplayName("Код РСВДП1");
        p.setValue("ChangerValue", ChangeCodeExpenseRkvdp2.class);

        p = get("name");
        p.setDisplayName("Наименование РСВДП1");
    }

}
