package com.priretec.courier.ext.okdp;

import com.priretec.util.DBMS;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

public class DlgFindOkdp extends DlgFind {

  private static final long serialVersionUID = 6720138856252072964L;

  public DlgFindOkdp(Dialog parent, DBMS db, Properties prop, String part) {
    super(parent, "Справочник ОКДП", db, prop, part);
  }

  public DlgFindOkdp(Frame parent, DBMS db, Properties prop, String part) {
    super(parent, "Справочник ОКДП", db, prop, part);
  }

  @Override
  protected ExtTableModel createModel() {
    return new OkdpModel();
  }

  @Override
  protected ExtData createSearchMask() {
    return new OkdpElement();
  }

  @Override
  protected ExtData createFirstMask() {
    OkdpElement searchMask = new OkdpElement();
    // The first list shows codes matched by LIKE '_', that is, exactly one character.
    searchMask.setCode("_");
    searchMask.setLikeCode(true);
    return searchMask;
  }

  @Override
  String translateMaskCode(String mask) {
    // A mask longer than one character that doesn't start with '%' gets a leading '_', e.g. "12%"
    // becomes "_12%". Empty or one-character masks pass unchanged; the mask must not be null.
    return mask.length() > 1 && mask.charAt(0) != '%' ? "_" + mask : mask;
  }
}
