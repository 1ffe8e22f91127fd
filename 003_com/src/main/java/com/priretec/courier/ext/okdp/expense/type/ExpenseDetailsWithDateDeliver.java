package com.priretec.courier.ext.okdp.expense.type;

import java.util.Date;

/**
 * Adds a dateDelivery date to ExpenseDetails. A row counts as empty only when the inherited fields
 * are empty and this date is null.
 */
public class ExpenseDetailsWithDateDeliver extends ExpenseDetails {

  Date dateDelivery;

  public Date getDateDelivery() {
    return dateDelivery;
  }

  public void setDateDelivery(Date dateDelivery) {
    this.dateDelivery = dateDelivery;
  }

  public boolean isEmpty() {
    return super.isEmpty() && dateDelivery == null;
  }
}
