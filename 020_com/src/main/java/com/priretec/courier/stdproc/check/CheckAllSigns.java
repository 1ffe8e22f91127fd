/*
 * Rejects a document from another organisation when it, or a linked document from another
 * organisation, lacks full signatures. Documents owned by the current local organisation pass at
 * once. Each unsigned document adds one line naming its type. All lines are passed to fail
 * together after the checks. Any exception during the checks is logged and turned into
 * ECheckFailed.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkFactory;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckDocAllSigns;
import com.priretec.util.Msg;

import java.util.Iterator;
import java.util.List;

public class CheckAllSigns extends AbstractCheckProc {

  public CheckAllSigns() {
    super("Проверка подписей у связанных документов");
  }

  public void checkDoc(DocContent dc) throws ECheckFailed {
    Doc doc = dc.getOwnedDoc();
    boolean isAllSigned = false;
    StringBuffer message = new StringBuffer();
    
    if (doc.getOrg().equals(LocalOrg.getCurrentOrg())) {
    	return;
    }
    
    try {
      // A document counts as signed only if the CheckDocAllSigns process and its own isAllSigned
      // flag both agree. The flag is not read when the process returns false.
      isAllSigned = new CheckDocAllSigns().execute(doc) && doc.isAllSigned();
      if (!isAllSigned) {
        message.append("Недостаточно подписи под документом: ")
          .append(doc.getType().getName())
          .append("\n");
      }
      
      // Null links and links without a target document are skipped. Linked documents from the
      // local organisation never add a message.
      List linkDocs = LinkFactory.getInstance().getLinks(doc);
      for (Iterator it = linkDocs.iterator(); it.hasNext(); ) {
        Link link = (Link) it.next();
        if (link == null)
          continue;
        Doc linkDoc = link.getLinkDoc();
        if (linkDoc == null)
          continue;

        isAllSigned = new CheckDocAllSigns().execute(linkDoc) && linkDoc.isAllSigned();
        if (!linkDoc.getOrg().equals(LocalOrg.getCurrentOrg()) && !isAllSigned) {
          message.append("Недостаточно подписи под документом: ")
            .append(linkDoc.getType().getName())
            .append("\n");
        }
      }

    } catch (Exception e) {
      Msg.logStackTrace(e);
      throw new ECheckFailed("Ошика проверки подписи");
    }
    if (message.length() != 0) {
      fail(dc, message.toString());
    }
  }
}
