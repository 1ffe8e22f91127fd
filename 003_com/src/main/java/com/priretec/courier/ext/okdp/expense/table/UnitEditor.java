/*
 * Points DictionarySelectEditor at the dictionary "mes" and its column "Usl".
 */
package com.priretec.courier.ext.okdp.expense.table;

public class UnitEditor extends DictionarySelectEditor {

  public UnitEditor() {
  }

  @Override
  protected String getDictionaryName() {
    return "mes";
  }

  @Override
  protected String getDictionaryColumn() {
    return "Usl";
  }
}
