/*
 * Builds a page view that defaults to a metric XY layout instead of flow layout, and adds it to an
 * owner that must be an ITemplatedBook, or the cast throws ClassCastException.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocPageView;
import com.priretec.courier.view.docview.form.template.layout.MetricXYLayoutTemplate;

public class PageViewTemplate extends PanelViewTemplate {
    public PageViewTemplate() {
        setLayout(new MetricXYLayoutTemplate());
    }

    public void addViewTo(ITemplatedPane owner) {
        IDocPageView view = ComponentFactory.newDocPageView();
        configureView(view);
        ((ITemplatedBook)owner).addPageView(view,getPos());
    }
}
