/*
 * Panel template that installs a tabbed-pane layout through the protected constructor and builds a
 * tabbed content view, added to the owner at its position.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocContentView;
import com.priretec.courier.view.docview.form.template.layout.TabbedPaneLayoutTemplate;

public class TabbedPaneViewTemplate extends PanelViewTemplate {
    public TabbedPaneViewTemplate() {
        super(new TabbedPaneLayoutTemplate());
    }

    public void addViewTo(ITemplatedPane owner) {
        IDocContentView view = ComponentFactory.newDocTabbedView();
        configureView(view);
        owner.addContentView(view,getPos());
    }
}
