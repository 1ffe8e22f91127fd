/*
 * Tree-table row holder that replaces the row icon. For documents of the session's current
 * organisation, it picks the icon mapped to the document's state in the owning model's docsState
 * table. Otherwise it uses the superclass icon.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;

import java.util.List;

import javax.swing.Icon;

public class CommonDocHolder extends DocHolder {
    /**
     * Owning model; its docsState map is read on every getIcon call, so changes to that map show
     * up here.
     */
    private final DocTreeTableCommonModel model;

    public CommonDocHolder(DocTreeTableCommonModel model, String name, Doc doc,
                              List<Doc> linkDocs,
                              Icon icon) {
        super(name, doc, linkDocs, icon);
        this.model = model;
    }

    //Для документов текущей организации - иконка по состоянию документа
    public Icon getIcon() {
        int state = getDoc().getState().getDBID();
        return getDoc().getOrg().equals(Session.getSession().getCurrentOrg()) && model.docsState.get(state)!=null?
                model.docsState.get(state):
                super.getIcon();
    }

}
