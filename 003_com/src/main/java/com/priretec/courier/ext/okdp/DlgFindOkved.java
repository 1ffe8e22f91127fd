package com.priretec.courier.ext.okdp;

import com.priretec.util.DBMS;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

public class DlgFindOkved extends DlgFind {

  private static final long serialVersionUID = -4753265354569842941L;

  private String pattern;

  public DlgFindOkved(Dialog parent, DBMS db, Properties prop, String part) {
    super(parent, "Справочник", db, prop, part);
  }

  public DlgFindOkved(Frame parent, DBMS db, Properties prop, String part) {
    super(parent, "Справочник", db, prop, part);
  }

  /**
   * The pattern is stored before the table reloads, because createFirstMask reads it; the first
   * list is then refreshed with the new filter right away.
   */
  public void setPattern(String pattern) {
    this.pattern = pattern;
    updateTableFind(createFirstMask(), false);
  }

  @Override
  protected ExtTableModel createModel() {
    return new OkvedModel();
  }

  @Override
  protected ExtData createSearchMask() {
    return new OkvedElement();
  }

  @Override
  protected ExtData createFirstMask() {
    OkvedElement searchMask = new OkvedElement();
    searchMask.setPattern(pattern);
    // As a LIKE mask this matches any three characters followed by "00000".
    searchMask.setCode("___00000");
    searchMask.setLikeCode(true);
    return searchMask;
  }

  @Override
  String translateMaskCode(String mask) {
    // Code masks go to SQL as translateMask left them.
    return mask;
  }
}
