/*
 * Panel template that builds a scroll panel view. After the panel's own nested children, it adds
 * one extra view set through the package-private setViews, if there is one.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocContentView;

public class ScrollPanelViewTemplate extends PanelViewTemplate implements IContainerTemplate {

    private ViewTemplate views = null;

    void setViews(ViewTemplate view) {
        views = view;
    }

    public void addViewTo(ITemplatedPane owner)
    {
        IDocContentView view = ComponentFactory.newDocScrollPanelView();
        configureView(view);
        owner.addContentView(view,getPos());
    }

    protected void configureView(IDocContentView view) {
        super.configureView(view);
        if (views != null)
            views.addViewTo(view);
    }
}
