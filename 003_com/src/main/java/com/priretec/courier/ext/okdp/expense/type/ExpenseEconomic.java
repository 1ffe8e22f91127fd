package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds a code, name, sum and itogOkdp total on top of ExpenseData, starting with an empty child
 * list. Equality depends on code alone, and isGood checks only itogOkdp against sum.
 */
public class ExpenseEconomic extends ExpenseData {

  String code = "";
  String name = "";
  BigDecimal sum;
  BigDecimal itogOkdp;

  public ExpenseEconomic() {
    // Initialises the inherited childs field so children can be added at once.
    childs = new ArrayList();
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    // Stores null as given, unlike setName. isEmpty and equals both allow for a null code.
    this.code = code;
  }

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

  public BigDecimal getItogOkdp() {
    return itogOkdp;
  }

  public void setItogOkdp(BigDecimal itogOkdp) {
    this.itogOkdp = itogOkdp;
  }

  public boolean isEmpty() {
    // The name is ignored. A row with a blank code and a null or zero sum is empty if the
    // superclass agrees.
    boolean rc = (code == null || code.trim().length() == 0) && (sum == null || sum.compareTo(ZERO) == 0);
    return rc && super.isEmpty();
  }

  /**
   * Compares codes only. Two null codes are equal through ==, while a null code never equals a
   * non-null one.
   */
  public boolean equals(Object o) {
    if (o instanceof ExpenseEconomic) {
      ExpenseEconomic t = (ExpenseEconomic)o;
      if (code == t.code)
        return true;
      else
        return (code != null) ? code.equals(t.code) : false;
    } else
      return false;
  }

  public boolean isGood(String proprtyName) {
    // Only "itogOkdp" is checked, comparing sum with itogOkdp through the inherited isGood. Every
    // other name passes. proprtyName must not be null.
    return (proprtyName.equals("itogOkdp")) ? isGood(sum, this.itogOkdp) : true;
  }
}
