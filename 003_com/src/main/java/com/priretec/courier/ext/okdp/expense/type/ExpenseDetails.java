package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Holds one detail row of an expense on top of ExpenseData. Every string setter except
 * setModePlacing turns null into "". isEmpty is true only when every field here is blank, zero or
 * null and the superclass is also empty.
 */
public class ExpenseDetails extends ExpenseData {

  String name = "";
  BigDecimal sum;
  String gost = "";
  String codeMeas = "";
  BigDecimal quantity;
  Date datePayment;
  String modePlacing = "";

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = (name != null) ? name : "";
  }

  public BigDecimal getSum() {
    return sum;
  }

  public void setSum(BigDecimal sum) {
    this.sum = sum;
  }

  public String getGost() {
    return gost;
  }

  public void setGost(String gost) {
    this.gost = gost != null ? gost : "";
  }

  public String getCodeMeas() {
    return codeMeas;
  }

  public void setCodeMeas(String codeMeas) {
    this.codeMeas = codeMeas != null ? codeMeas : "";
  }

  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public Date getDatePayment() {
    return datePayment;
  }

  public void setDatePayment(Date datePayment) {
    this.datePayment = datePayment;
  }

  public String getModePlacing() {
    return modePlacing;
  }

  public void setModePlacing(String modePlacing) {
    // Unlike the other string setters, this keeps null as given. isEmpty treats null and blank
    // alike.
    this.modePlacing = modePlacing;
  }

  public boolean isEmpty() {
    // compareTo is used instead of equals, so 0.00 counts as zero (0.00 compareTo 0 is 0). Strings
    // are trimmed, so "  " counts as blank.
    boolean rc =
        (name == null || name.trim().length() == 0) && (sum == null || sum.compareTo(ZERO) == 0) && (gost == null ||
        gost.trim().length() == 0) && (codeMeas == null || codeMeas.trim().length() == 0) && (quantity == null ||
        quantity.compareTo(ZERO) == 0) && datePayment == null && (modePlacing == null || modePlacing.trim().length() ==
        0);
    return rc && super.isEmpty();
  }
}
