/*
 * Contract for read-state services: a per-document read check, a selection condition for a
 * folder's unread documents, and folder change events through the inherited listener.
 */
package com.priretec.courier.view.docview.selection;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.grouping.IDocSelectCondition;

public interface IDocReadManager extends FolderChangeListener {

    public boolean isDocReaded(Doc doc);

    public IDocSelectCondition getNotReadedDocsCondition(Folder folder);
}
