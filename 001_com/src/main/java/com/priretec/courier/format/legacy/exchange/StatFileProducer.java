/*
 * Groups documents into files by main document. Each makeFiles variant walks the given list, and
 * for every document whose property marks it as a main file it builds a group of that document
 * plus its linked documents that are also in the list. A document that is not a main file goes out
 * only inside a main document's group. The single-document-handler variant passes each group to
 * the parent's makeFiles. The list-handler variant calls makeFile directly and wraps the list
 * handler in a per-document one.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocListWriteHandler;
import com.priretec.courier.format.handler.IDocWriteHandler;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExtendedFileProducer;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.util.ExchangeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatFileProducer extends SingleDocFileProducer implements IExtendedFileProducer {

  public StatFileProducer(IDocFileFormat f, StatAttachFileName statAttachFileName) {
    super(f, statAttachFileName);
  }

  @Override
  public void makeFiles(File dir, Org from, Org to, List docs, IDocWriteHandler h) throws Exception {
    for (Doc doc : (List<Doc>) docs) {
      StatDocumentProperty pfrDocumentProperty = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
      if (pfrDocumentProperty.isMainFile()) {
        List<Doc> mainFileList = new ArrayList<Doc>();
        mainFileList.add(doc);
        for (Doc linkDoc : ExchangeUtil.getLinkDocs(doc)) {
          // Linked documents outside the given list are left out, so a group never pulls in
          // documents the caller did not pass.
          if (linkDoc == null || !docs.contains(linkDoc)) {
            continue;
          }
          mainFileList.add(linkDoc);
        }
        super.makeFiles(dir, from, to, mainFileList, h);
      }
    }
  }
  
  @Override
  public void makeFiles(File dir, Org from, Org to, List<Doc> docs, IDocListWriteHandler h) throws Exception {
    for (Doc doc : docs) {
      StatDocumentProperty pfrDocumentProperty = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
      if (pfrDocumentProperty.isMainFile()) {
        List<Doc> mainFileList = new ArrayList<Doc>();
        mainFileList.add(doc);
        for (Doc linkDoc : ExchangeUtil.getLinkDocs(doc)) {
          if (linkDoc == null || !docs.contains(linkDoc)) {
            continue;
          }
          mainFileList.add(linkDoc);
        }
        final IDocListWriteHandler listHandler = h;
        final List<Doc> group = mainFileList;
        // The group goes into one file; the handler hears of it once, with the whole group.
        makeFile(dir, from, to, group, new IDocWriteHandler() {
          // A new wrapper, with its own flag, is built for each group, so each group reaches the
          // list handler once, carrying the file name from the first docWrited call.
          private boolean told;
          public void docWrited(Doc d, Org sender, Org receiver, String fileName) throws Exception {
            if (!told) { told = true; listHandler.docListWrited(group, sender, receiver, fileName); }
          }
        });
      }
    }
  }

}
