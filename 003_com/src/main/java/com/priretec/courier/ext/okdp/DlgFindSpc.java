package com.priretec.courier.ext.okdp;

import com.priretec.util.DBMS;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

public class DlgFindSpc extends DlgFind {

  private static final long serialVersionUID = -6046165948544605338L;

  private String pattern;

  public DlgFindSpc(Dialog parent, DBMS db, Properties prop, String part) {
    super(parent, "Справочник", db, prop, part);
  }

  public DlgFindSpc(Frame parent, DBMS db, Properties prop, String part) {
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
    return new SpcModel();
  }

  @Override
  protected ExtData createSearchMask() {
    return new SpcElement();
  }

  @Override
  protected ExtData createFirstMask() {
    SpcElement searchMask = new SpcElement();
    searchMask.setPattern(pattern);
    // As a LIKE mask this matches any two characters followed by "00000000-00000".
    searchMask.setCode("__00000000-00000");
    searchMask.setLikeCode(true);
    return searchMask;
  }

  @Override
  String translateMaskCode(String mask) {
    // Code masks go to SQL as translateMask left them.
    return mask;
  }
}
