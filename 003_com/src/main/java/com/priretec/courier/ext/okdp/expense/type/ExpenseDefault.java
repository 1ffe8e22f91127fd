/*
 * An expense item with a code, name and sum whose identity is its code alone.
 */
package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.math.BigDecimal;

/**
 * Статья затрат: код, наименование и сумма (свойства ExpenseDefaultBeanInfo).
 */
public class ExpenseDefault extends ExpenseData {

  String code = "";
  String name = "";
  BigDecimal sum;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // null becomes "" here, but setCode stores null as given, which isEmptyCode and equalsString
    // both handle.
    this.name = (name != null) ? name : "";
  }

  public BigDecimal getSum() {
    return sum;
  }

  public void setSum(BigDecimal sum) {
    this.sum = sum;
  }

  public boolean isEmpty() {
    // compareTo treats 0 and 0.00 as equal, so a sum of 0.00 still counts as empty. A code of only
    // spaces counts as blank.
    return isEmptyCode(code) && (sum == null || sum.compareTo(ZERO) == 0) && super.isEmpty();
  }

  /**
   * Статьи равны при равенстве кодов.
   */
  public boolean equals(Object o) {
    // Name and sum are ignored, so two items with code "01" are equal, and so are two items whose
    // codes are both null.
    return (o instanceof ExpenseDefault) && equalsExpense((ExpenseDefault)o);
  }

  protected boolean equalsExpense(ExpenseDefault st) {
    return equalsString(code, st.code);
  }

  protected boolean isEmptyCode(String code) {
    return code == null || code.trim().length() == 0;
  }

  protected boolean equalsString(String first, String second) {
    return (first == null) ? second == null : first.equals(second);
  }
}
