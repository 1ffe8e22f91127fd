package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.beans.editors.BigDecimalEditor;
import com.priretec.courier.ext.okdp.expense.table.ColorCellRenderer;
import com.priretec.courier.ext.okdp.expense.table.ModePlacingEditor;
import com.priretec.courier.ext.okdp.expense.table.MultiLineCellRenderer;
import com.priretec.courier.ext.okdp.expense.table.UnitEditor;
import ru.priretec.backup.utils.CalendarEditor;
import com.priretec.ui.table.DateCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Describes ExpenseDetails for the table. Its initPropertyes does not call super, so the base code
 * descriptor is absent and name gets no CreationOnly value. getBeanDescriptor adds display names
 * and a list description to the descriptor built by the base class. The base class fills
 * "PropertyOrder" from this class's getPropertyOrder through dynamic dispatch.
 */
public class ExpenseDetailsBeanInfo extends ExpenseDefaultBeanInfo {

  public ExpenseDetailsBeanInfo() {
  }

  public BeanDescriptor getBeanDescriptor() {
    // The super call builds the descriptor for getBeanClass and stores this class's property
    // order.
    BeanDescriptor desc = super.getBeanDescriptor();
    desc.setDisplayName("Статья ОКДП");
    desc.setShortDescription("Статья ОКДП");
    desc.setValue("ListDescription", "Статьи ОКДП");
    return desc;
  }

  protected Class getBeanClass() {
    return ExpenseDetails.class;
  }

  protected String[] getPropertyOrder() {
    // Each name here should match a descriptor added in initPropertyes, since this list only
    // orders the columns.
    return new String[] {"name", "sum", "gost", "codeMeas", "quantity", "datePayment", "modePlacing"};
  }

  protected void initPropertyes() throws IntrospectionException {
    // Starts a fresh set; super.initPropertyes is not called. Because the TreeMap outlives the
    // call, any entries from an earlier call are overwritten by name.
    PropertyDescriptor name = new PropertyDescriptor("name", getBeanClass());
    name.setDisplayName("Наименование");
    name.setShortDescription("Наименование статьи");
    name.setValue("TableCellRendererClass", MultiLineCellRenderer.class);
    add(name);

    PropertyDescriptor sum = new PropertyDescriptor("sum", getBeanClass());
    sum.setDisplayName("Сумма");
    sum.setShortDescription("Сумма");
    sum.setValue("TableCellRendererClass", ColorCellRenderer.class);
    sum.setPropertyEditorClass(BigDecimalEditor.class);
    add(sum);

    PropertyDescriptor gost = new PropertyDescriptor("gost", getBeanClass());
    gost.setDisplayName("Стандарт");
    gost.setShortDescription("Стандарт");
    gost.setValue("TableCellRendererClass", MultiLineCellRenderer.class);
    add(gost);

    PropertyDescriptor codeMeas = new PropertyDescriptor("codeMeas", getBeanClass());
    codeMeas.setDisplayName("Един.измерения");
    codeMeas.setShortDescription("Единица измерения");
    // codeMeas gets UnitEditor for editing and no renderer class.
    codeMeas.setPropertyEditorClass(UnitEditor.class);
    add(codeMeas);

    PropertyDescriptor quantity = new PropertyDescriptor("quantity", getBeanClass());
    quantity.setDisplayName("Количество");
    quantity.setShortDescription("Количество");
    quantity.setValue("TableCellRendererClass", ColorCellRenderer.class);
    quantity.setPropertyEditorClass(BigDecimalEditor.class);
    add(quantity);

    PropertyDescriptor datePayment = new PropertyDescriptor("datePayment", getBeanClass());
    datePayment.setDisplayName("Срок платежа");
    datePayment.setShortDescription("Срок платежа");
    // Dates get CalendarEditor for editing and DateCellRenderer for display.
    datePayment.setPropertyEditorClass(CalendarEditor.class);
    datePayment.setValue("TableCellRendererClass", DateCellRenderer.class);
    add(datePayment);

    PropertyDescriptor modePlacing = new PropertyDescriptor("modePlacing", getBeanClass());
    modePlacing.setDisplayName("Способ размещения");
    modePlacing.setShortDescription("Способ размещения");
    // modePlacing is edited with ModePlacingEditor and shown wrapped like the other text columns.
    modePlacing.setPropertyEditorClass(ModePlacingEditor.class);
    modePlacing.setValue("TableCellRendererClass", MultiLineCellRenderer.class);
    add(modePlacing);
  }
}
