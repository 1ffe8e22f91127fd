package com.priretec.courier.ext.okdp.expense.type;

import ru.priretec.backup.utils.CalendarEditor;
import com.priretec.ui.table.DateCellRenderer;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Reuses every ExpenseDetailsBeanInfo descriptor and adds dateDelivery. Because getBeanClass is
 * overridden, the inherited descriptors and bean descriptor are built against
 * ExpenseDetailsWithDateDeliver.
 */
public class ExpenseDetailsWithDateDeliverBeanInfo extends ExpenseDetailsBeanInfo {

  public ExpenseDetailsWithDateDeliverBeanInfo() {
  }

  protected Class getBeanClass() {
    return ExpenseDetailsWithDateDeliver.class;
  }

  protected String[] getPropertyOrder() {
    // Places dateDelivery just before datePayment.
    return new String[] {"name", "sum", "gost", "codeMeas", "quantity", "dateDelivery", "datePayment",
        "modePlacing"};
  }

  protected void initPropertyes() throws IntrospectionException {
    // Builds the seven inherited descriptors first; dateDelivery is then added to the same map.
    super.initPropertyes();
    PropertyDescriptor dateDelivery =
        new PropertyDescriptor("dateDelivery", getBeanClass());
    dateDelivery.setDisplayName("Срок поставки");
    dateDelivery.setShortDescription("Срок поставки");
    dateDelivery.setPropertyEditorClass(CalendarEditor.class);
    dateDelivery.setValue("TableCellRendererClass", DateCellRenderer.class);
    add(dateDelivery);
  }
}
