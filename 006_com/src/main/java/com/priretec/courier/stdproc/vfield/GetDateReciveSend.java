/*
 * Returns a date for the document: its create date, replaced by the first destination's batch send
 * time when the document's org equals the session's current org and it has at least one
 * destination.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.util.Date;
import java.util.List;

public class GetDateReciveSend extends AbstractVFieldProc {

    public GetDateReciveSend() {
	super("Получение даты получения/отправки");
    }

    public Object getFieldValue(Doc doc, DocContent dc) {
      Date date;
      try {
	date = doc.getCreateDate();
            if (doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
            List<DocDestination> docDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
            if (docDestinations.size() > 0) {
                date = docDestinations.get(0).getBatchSendedTime();
            }
       }
      } catch (Exception e) {
          date = null;
      }
        return date;

    }
}
