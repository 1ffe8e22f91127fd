/*
 * Checks that a document's attachment count lies within bounds read from the countMinAttach and
 * countMaxAttach XML attributes, so init must run before checkDoc.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckCountAttach extends AbstractCheckProc {

  private int countMinAttach;
  private int countMaxAttach;

  public CheckCountAttach() {
    super("Проверка кол-ва Attach");
  }

  /**
   * A missing or empty attribute gives -1, which disables that bound. A non-numeric value makes
   * Integer.parseInt throw NumberFormatException.
   */
  public void init(Element xnode) {
    super.init(xnode);
    String buff = xnode.getAttribute("countMinAttach");
    if (buff != null && buff.length() > 0) {
      countMinAttach = Integer.parseInt(buff);
    } else {
      countMinAttach = -1;
    }

    buff = xnode.getAttribute("countMaxAttach");
    if (buff != null && buff.length() > 0) {
      countMaxAttach = Integer.parseInt(buff);
    } else {
      countMaxAttach = -1;
    }
  }

  public void checkDoc(DocContent dc) throws ECheckFailed {
    // Bounds of zero or less are ignored, so a minimum of 0 means no minimum. Example: a minimum
    // of 2 with one attachment fails, and a maximum of 3 with four attachments fails.
    if (countMinAttach > 0 && dc.getAttaches().size() < countMinAttach) {
      fail(dc, new StringBuffer()
               .append("Минимальное кол-во вложений должно быть ")
               .append(countMinAttach).toString());
    }
    if (countMaxAttach > 0 && dc.getAttaches().size() > countMaxAttach) {
      fail(dc, new StringBuffer()
               .append("Максимальное кол-во вложений может быть ")
               .append(countMaxAttach).toString());
    }
  }
}
