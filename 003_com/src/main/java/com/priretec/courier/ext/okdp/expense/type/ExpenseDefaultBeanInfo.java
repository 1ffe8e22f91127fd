/*
 * Supplies bean metadata for expense types. Subclasses name the bean class, and initPropertyes
 * builds the code, name and sum descriptors and stores them through add. Subclasses override
 * initPropertyes to call super and then use add, get or remove, or to build their own set.
 * getPropertyDescriptors rebuilds the descriptors on every call. Display order travels separately,
 * as the "PropertyOrder" value of the bean descriptor.
 */
package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.beans.editors.BigDecimalEditor;
import com.priretec.courier.ext.okdp.expense.table.ColorCellRenderer;
import com.priretec.courier.ext.okdp.expense.table.ExpenseCodeTableCellEditor;
import com.priretec.courier.ext.okdp.expense.table.MultiLineCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Map;
import java.util.TreeMap;

public abstract class ExpenseDefaultBeanInfo extends SimpleBeanInfo {

  /**
   * Keyed by property name, so adding a descriptor with an existing name replaces the old one.
   * Values come out in alphabetical name order.
   */
  private Map properties = new TreeMap();

  public ExpenseDefaultBeanInfo() {
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(getBeanClass());
    desc.setValue("PropertyOrder", getPropertyOrder());
    return desc;
  }

  protected abstract Class getBeanClass();

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      initPropertyes();
      // The array is in alphabetical name order, not in the order from getPropertyOrder.
      return (PropertyDescriptor[])properties.values().toArray(new PropertyDescriptor[properties.size()]);
    } catch (IntrospectionException e) {
      // IntrospectionException is checked, so it is rethrown as an Error carrying only its text.
      throw new Error(e.toString());
    }
  }

  public int getDefaultPropertyIndex() {
    // Index 0 refers to the alphabetical array, which is "code" for the base set.
    return 0;
  }

  protected String[] getPropertyOrder() {
    return new String[] {"code", "name", "sum"};
  }

  protected void initPropertyes() throws IntrospectionException {
    // The java.beans constructor looks for getCode and setCode (or isCode) on the bean class and
    // throws IntrospectionException if they are missing.
    PropertyDescriptor code = new PropertyDescriptor("code", getBeanClass());
    code.setDisplayName("Код");
    code.setShortDescription("Код статьи");
    code.setValue("TableCellEditorClass", ExpenseCodeTableCellEditor.class);
    add(code);

    PropertyDescriptor name = new PropertyDescriptor("name", getBeanClass());
    name.setDisplayName("Наименование");
    name.setShortDescription("Наименование статьи");
    name.setValue("TableCellRendererClass", MultiLineCellRenderer.class);
    name.setValue("CreationOnly", Boolean.TRUE);
    add(name);

    PropertyDescriptor sum = new PropertyDescriptor("sum", getBeanClass());
    sum.setDisplayName("Сумма");
    sum.setShortDescription("Сумма");
    sum.setValue("TableCellRendererClass", ColorCellRenderer.class);
    sum.setPropertyEditorClass(BigDecimalEditor.class);
    add(sum);
  }

  protected void add(PropertyDescriptor descriptor) {
    properties.put(descriptor.getName(), descriptor);
  }

  protected PropertyDescriptor get(String name) {
    return (PropertyDescriptor)properties.get(name);
  }

  protected void remove(String name) {
    properties.remove(name);
  }

}
