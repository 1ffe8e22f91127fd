/*
 * Builds files for a list of documents by passing the format and PFRAttachFileName190R naming to
 * SingleDocFileProducer; makeFiles adds nothing to the parent's behavior.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocWriteHandler;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.SingleDocFileProducer;

import java.io.File;
import java.util.List;

public class PFRFileProducer extends SingleDocFileProducer {

  public PFRFileProducer(IDocFileFormat f,
      PFRAttachFileName190R pfrAttachFileName190R) {
    super(f, pfrAttachFileName190R);
  }

  public void makeFiles(File dir, Org from, Org to, List docs,
      IDocWriteHandler h) throws Exception {

    super.makeFiles(dir, from, to, docs, h);
  }
}
