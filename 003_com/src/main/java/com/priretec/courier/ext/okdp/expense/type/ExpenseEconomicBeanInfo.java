package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.table.ChangeCodeExpenseEconomic;
import com.priretec.courier.ext.okdp.expense.table.ColorCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Extends the base code, name and sum descriptors for ExpenseEconomic with an itogOkdp column. It
 * also attaches a ChangerValue class to the inherited code descriptor.
 */
public class ExpenseEconomicBeanInfo extends ExpenseDefaultBeanInfo {

  public ExpenseEconomicBeanInfo() {
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = super.getBeanDescriptor();
    desc.setDisplayName("Экономическая статья");
    desc.setShortDescription("Экономическая статья");
    desc.setValue("ListDescription", "Экономические статьи");
    return desc;
  }

  protected Class getBeanClass() {
    return ExpenseEconomic.class;
  }

  protected String[] getPropertyOrder() {
    return new String[] {"code", "name", "sum", "itogOkdp"};
  }

  protected void initPropertyes() throws IntrospectionException {
    // Builds code, name and sum against ExpenseEconomic, because getBeanClass is overridden.
    super.initPropertyes();
    PropertyDescriptor itogOkdp = new PropertyDescriptor("itogOkdp", getBeanClass());
    itogOkdp.setDisplayName("Сумма статей РСВДП");
    itogOkdp.setShortDescription("Сумма статей РСВДП");
    itogOkdp.setValue("TableCellRendererClass", ColorCellRenderer.class);
    itogOkdp.setValue("CreationOnly", Boolean.TRUE);
    // The next line fetches the code descriptor made by super.initPropertyes, so that call must
    // run first or get returns null.
    add(itogOkdp);
    get("code").setValue("ChangerValue", ChangeCodeExpenseEconomic.class);
  }
}
