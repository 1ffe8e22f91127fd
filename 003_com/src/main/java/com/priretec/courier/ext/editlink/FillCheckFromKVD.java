/*
 * KVD variant of the hierarchical lookup. createData looks up a KvdElement by code, passing an
 * extra pattern from an optional "mask" element, and textual depth names are resolved through
 * KvdElement.getType. initParam also binds the mask to the same content and row as the key fields.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.okdp.CheckPattern;
import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.okdp.KvdElement;
import com.priretec.util.DBMS;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillCheckFromKVD extends FillCheckFromHierarhy {

  private static final String TAG_MASK = "mask";
  private CheckPattern checkPattern = new CheckPattern();

  public FillCheckFromKVD() {
  }

  public void init(Element xnode) {
    super.init(xnode);
    NodeList xList = xnode.getElementsByTagName(TAG_MASK);
    if (xList.getLength() > 0) {
      // Only the first mask element is used. Without one, checkPattern keeps its default state.
      checkPattern.init((Element)xList.item(0));
    }
  }

  protected void initParam(DocContent dc, int index) {
    super.initParam(dc, index);
    checkPattern.initParam(dc);
    checkPattern.setRow(index);
  }

  protected ExtData createData(DBMS db, String pattern) throws Exception {
    // find runs before getPattern on every lookup, so the pattern is computed for the current row.
    checkPattern.find();
    return KvdElement.createByCode(db, pattern, checkPattern.getPattern());
  }

  protected int getWebDepthByType(String type) {
    return new KvdElement().getType(type);
  }

}
