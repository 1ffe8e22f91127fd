/*
 * OKDP variant of the hierarchical lookup. Elements are created by code through OkdpElement, and
 * textual depth values are resolved by OkdpElement.getType.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.okdp.OkdpElement;
import com.priretec.util.DBMS;

public class FillCheckFromOKDP extends FillCheckFromHierarhy {

  public FillCheckFromOKDP() {
  }

  protected ExtData createData(DBMS db, String pattern) throws Exception {
    return OkdpElement.createByCode(db, pattern);
  }

  protected int getWebDepthByType(String type) {
    return new OkdpElement().getType(type);
  }

}
