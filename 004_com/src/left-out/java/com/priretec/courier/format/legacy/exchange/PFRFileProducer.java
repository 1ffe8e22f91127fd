/*
 * Groups documents around their main documents before writing them. Each input document whose PFR
 * property marks it as a main file is written together with those of its linked documents that are
 * also in the input list. The single-handler overload passes its list to the parent producer
 * unchanged.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.handler.IDocListWriteHandler;
import com.priretec.courier.format.handler.IDocWriteHandler;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.SingleDocFileProducer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class PFRFileProducer extends SingleDocFileProducer {
    public PFRFileProducer(IDocFileFormat f, PFRAttachFileName190R pfrAttachFileName190R) {
        super(f, pfrAttachFileName190R);
    }

    /**
     * Writes the whole list in one parent call, with no grouping by main document.
     */
    public void makeFiles(File dir, Org from, Org to, List docs, IDocWriteHandler h) throws Exception {
        super.makeFiles(dir, from, to, docs, h);

    }


    /**
     * Each main document makes its own parent call. A linked document listed under two main
     * documents is written in both groups, and a document that is neither main nor linked to a
     * main one is not written.
     */
    public void makeFiles(File dir, Org from, Org to, List<Doc> docs, IDocListWriteHandler h) throws Exception {
        for (Doc doc : docs) {
            PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            if (pfrDocumentProperty != null && pfrDocumentProperty.isMainFile()) {
                List<Doc> mainFileList = new ArrayList<Doc>();
                mainFileList.add(doc);
                for (Link link : PensUtil.getLinksDoc(doc)) {
                    if (link != null) {
                        Doc linkDoc = link.getLinkDoc();
                        if (linkDoc != null) {
                            // Only links to documents in this batch are followed; linked documents
                            // outside the input list are left out of the group.
                            if (docs.contains(linkDoc)) {
                                mainFileList.add(linkDoc);
                            }
                        }
                    }
                }
                super.makeFiles(dir, from, to, mainFileList, h);
            }
        }
    }
}
