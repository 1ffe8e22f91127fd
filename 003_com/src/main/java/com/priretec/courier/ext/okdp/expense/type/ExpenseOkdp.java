package com.priretec.courier.ext.okdp.expense.type;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Adds an itogDetails total to ExpenseDefault and starts with an empty child list. isGood checks
 * only "itogDetails", comparing the inherited sum with itogDetails; every other property passes.
 */
public class ExpenseOkdp extends ExpenseDefault {

  BigDecimal itogDetails;

  public ExpenseOkdp() {
    childs = new ArrayList();
  }

  public BigDecimal getItogDetails() {
    return itogDetails;
  }

  public void setItogDetails(BigDecimal itogDetails) {
    this.itogDetails = itogDetails;
  }

  public boolean isGood(String proprtyName) {
    return (proprtyName.equals("itogDetails")) ? isGood(this.sum, itogDetails) : true;
  }
}
