/*
 * Fails a document unless at least one attachment's type system name exactly equals the typeAttach
 * attribute read in init.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CheckExistTypeAttach extends AbstractCheckProc {

  private String typeAttach;
  private boolean debug;

  public CheckExistTypeAttach() {
    super("Проверка наличия у документа аттача необходимого типа");
  }

  public void init(Element xnode) {
    super.init(xnode);
    typeAttach = xnode.getAttribute("typeAttach");
    // Debug output is on only for "true" in any case. An absent attribute turns it off.
    debug = xnode.getAttribute("debug").equalsIgnoreCase("true");
  }

  public void checkDoc(DocContent dc) throws ECheckFailed {

    boolean ok = false;
    // Every attachment is scanned even after a match, so debug mode prints all types. An empty
    // attachment list fails.
    for (Iterator iter = dc.getAttaches().iterator(); iter.hasNext();) {
      DocAttach att = (DocAttach) iter.next();
      String strTypeAtt = att.getAttachType().getSystemName();

      if (debug)
        System.out.println(new StringBuffer().append("typeAttach from Doc = ").append(strTypeAtt).toString());

      if (strTypeAtt.equals(typeAttach)) {
        ok = true;
      }
    }
    if (!ok) {
      fail(dc, "");
    }
  }
}
