/*
 * Variant of the dictionary lookup for hierarchical classifiers. A subclass builds an ExtData
 * element from the first key field's value using the session DBMS, the element's tree is loaded,
 * and each value field gets the property resolved over that tree. An optional depth attribute
 * restricts which element type is accepted.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.util.DBMS;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

abstract class FillCheckFromHierarhy extends FillCheckFromDict {

  private int webDepth;

  public void init(Element xnode) {
    super.init(xnode);
    // An empty depth gives 0, meaning any type. A number such as "3" is used directly, and any
    // other text is resolved by the subclass through getWebDepthByType.
    webDepth = getWebDepth(xnode.getAttribute("depth"));
  }

  protected abstract ExtData createData(DBMS db, String pattern) throws Exception;

  protected void find() throws Exception {
    DBMS db = Session.getCoreManager().getDBMS();
    Object o = ((FieldInfo)keyFields.get(0)).getValue();
    // Only the first key field is used, and a null value searches with an empty pattern.
    String value = o != null ? o.toString() : "";
    ExtData data = createData(db, value);
    if (data != null) {
      List<ExtData> tree = data.loadTree(db);
      // A type mismatch makes fail throw before any value field is written.
      if (webDepth != 0 && data.getType() != webDepth) {
        fail();
      }
      Iterator<IFieldInfo> it = valueFields.iterator();
      while (it.hasNext()) {
        FieldInfo info = (FieldInfo)it.next();
        value = data.getPropertyApproximate(info.getFieldDict(),tree);
        info.setValue(value);
      }
    }
    else {
      fail();
    }
  }

  protected abstract int getWebDepthByType(String type);

  private int getWebDepth(String type) {
    if (type == null || type.length() == 0) {
      return 0;
    }
    try {
      return Integer.parseInt(type);
    }
    catch (Exception exc) {
      return getWebDepthByType(type);
    }
  }
}
