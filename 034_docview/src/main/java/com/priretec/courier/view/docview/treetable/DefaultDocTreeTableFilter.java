/*
 * Turns a list of documents into tree holders, where each top-level document carries its outgoing
 * linked documents that pass the provider's current criteria. getDocHolders clears the record of
 * seen database ids and then passes the documents in order to getDocHolder. getDocHolder skips a
 * document that was already placed as another document's link, unless it has no applicable links
 * of its own.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.ui.UITools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import ru.priretec.clf.Log;

/**
 * Дефолтный класс фильтра для дерева документов.
 * 
 */
public class DefaultDocTreeTableFilter implements IDocTreeTableFilter {

  private ImageIcon icon;
  /**
   * Database ids already placed during the current getDocHolders pass; it is a list, so contains
   * is a linear scan and the same id may be added more than once.
   */
  private List<Integer> usedDocs = new ArrayList<Integer>();
  private final DocTreeTableDataProvider dataProvider;

  /**
   * @param dataProvider - провайдер для дерева документов
   */
  public DefaultDocTreeTableFilter(DocTreeTableDataProvider dataProvider) {
    this.dataProvider = dataProvider;
    icon = UITools.loadImageIcon("com/priretec/courier/image/small/twopage.gif"); //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}
   */
  public DocHolder getDocHolder(Doc doc) {
    DocHolder docHolder = null;

    List<Link> linkList = doc.getContent().getLinkList();
    List<Doc> linkedDocs = new ArrayList<Doc>(linkList.size());
    for (Link link : linkList) {
      try {
        if (!link.isFeedback()) {
          if (dataProvider.getCurrentCriteria().isDocApplicable(link.getLinkDoc()))
            linkedDocs.add(link.getLinkDoc());
        }
      } catch (Exception ex) {
        // A link that throws is logged and skipped, so one bad link does not drop the whole
        // document.
        Log.getLogger(DefaultDocTreeTableFilter.class.getName()).warning("Ошибка при получении связанного документа", ex); //$NON-NLS-1$
      }
    }

    boolean newDoc = false;
    // Example: A links to B, and later B arrives with its own link C. B was already seen and has
    // links, so it gets no holder. If B had no applicable links, it would still become a top-level
    // node.
    if (!usedDocs.contains(doc.getDBID()) || linkedDocs.isEmpty()) {
      newDoc = true;
      usedDocs.add(doc.getDBID());
    }

    if (newDoc) {
      for (Doc linkedDoc : linkedDocs) {
        usedDocs.add(linkedDoc.getDBID());
      }
      docHolder = new DocHolder(doc.getType().toString(), doc, linkedDocs, icon);
    }

    return docHolder;
  }

  /**
   * {@inheritDoc}
   */
  public List<DocHolder> getDocHolders(List<Doc> data) {
    // The seen ids must be reset here, or documents from an earlier pass would be hidden.
    usedDocs.clear();

    List<DocHolder> result = new ArrayList<DocHolder>(data.size());
    for (Doc doc : data) {
      DocHolder docHolder = getDocHolder(doc);
      if (docHolder != null)
        result.add(docHolder);
    }

    return result;
  }

}
