/*
 * Admin panel factory for link types: getPanel creates one LinkTypeListView lazily and returns it
 * on every call, and loadData fills it with the link manager's type list.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class LinkTypePanelFactory implements AdminPanelFactory {
    protected LinkTypeListView linkTypeListView;

    public Icon getIcon() {
        return null;
    }

    public Component getPanel(IChangeComponent parent)
    throws Exception {
        if (linkTypeListView == null) {
            DBMS dbms = Session.getCoreManager().getDBMS();
            linkTypeListView = new LinkTypeListView(dbms);
        }

        return linkTypeListView;
    }

	@Override
	public String getTitle() {
		return "T\u0438\u043f\u044b \u0441\u0432\u044f\u0437\u0435\u0439";
	}

	@Override
	public String getTooltip() {
		return "T\u0438\u043f\u044b \u0441\u0432\u044f\u0437\u0435\u0439";
	}

	@Override
	public String getHelpID() {
		return "Topic_114";
	}

	@Override
	public void registerPropertyChangeListener(Component propertyChangeSupport) {
	}

	@Override
	public void loadData() throws Exception {
        // The list is queried and set later on the Swing event thread. The field is read only when
        // the runnable runs, so getPanel must have created the view by then; otherwise run throws
        // a NullPointerException.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                linkTypeListView.setList(Session.getCoreManager().getLinkManager().getListTypes());
            }

        });
	}

}
