/*
 * Builds a section view with the panel's default flow layout and adds it as a page of an owner
 * that must be an ITemplatedBook.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocPageView;

public class SectionViewTemplate extends PanelViewTemplate {
    public void addViewTo(ITemplatedPane owner) {
        IDocPageView view = ComponentFactory.newDocSectionView();
        configureView(view);
        ((ITemplatedBook)owner).addPageView(view,getPos());
    }
}
