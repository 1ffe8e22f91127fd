/*
 * Builds the tabbed document information panel. The view panel is created on first request and
 * reused, while each edit request gets a new panel of its own. The panel holds an attribute panel
 * and a link list, and also AddrPanel and DocHystoryPanel tabs when those can be built. It passes
 * each document selection change on to every part it holds.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.AddrPanel;
import com.priretec.courier.view.docview.form.CommonDocAttribPanel;
import com.priretec.courier.view.docview.form.DocHystoryPanel;
import com.priretec.courier.view.docview.link.LinkListView;
import com.priretec.ui.MsgBox;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.tab.StateableTabbedPane;

import javax.swing.JComponent;

public class DocInfoCommonPanelFactory extends AbstractDocViewPanelFactory {
	private ToolbaredPanel toolbaredPanel;
	private DocInfoCommonPanel docInfoCommonPanel;

	public JComponent getDocViewPanel() {
		// Wraps the same instance that getDocInfoCommonPanel returns, so the toolbar panel and
		// direct callers share one panel.
		if (toolbaredPanel == null) {
			toolbaredPanel = new ToolbaredPanel(getDocInfoCommonPanel());
		}
		return toolbaredPanel;
	}

	public JComponent getDocEditPanel(IEditActionAccess iEditActionAccess, DocType docType) {
		// Builds a fresh panel on each call, separate from the cached view panel.
		return new ToolbaredPanel(new DocInfoCommonPanel());
	}

	public String getTitle() {
		return "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0435";
	}

	public String getToolTip() {
		// The tooltip is the same text as the title.
		return "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0435";
	}

	public String getType() {
		return "DocInfoCommonPanel";
	}

	protected String getTitleKey() {
		return null;
	}

	protected String getIconName() {
		return "folder/accept.gif";
	}

	public DocInfoCommonPanel getDocInfoCommonPanel() {
		if (docInfoCommonPanel == null) {
			docInfoCommonPanel = new DocInfoCommonPanel();
		}
		return docInfoCommonPanel;
	}

	private class DocInfoCommonPanel extends StateableTabbedPane implements DocSelectionListener {
		private static final long serialVersionUID = 6637725289566458114L;
		private final CommonDocAttribPanel docAttribPanel;
		private final LinkListView linkListView = new LinkListView();
		private AddrPanel addrPanel;
		private DocHystoryPanel docHystoryPanel;
		
		DocInfoCommonPanel() {
			super();
			docAttribPanel = new CommonDocAttribPanel();
			addTab("\u0410\u0442\u0440\u0438\u0431\u0443\u0442\u044b", Session.getImageIcon("Area.gif"), docAttribPanel);
			addTab("\u0421\u0432\u044f\u0437\u0438", Session.getImageIcon("linked.gif"), linkListView);
			// If AddrPanel cannot be built, its tab is left out with no message and addrPanel
			// stays null.
			try {
				addrPanel = new AddrPanel();
				addTab("\u0410\u0434\u0440\u0435\u0441\u0430\u0442\u044b", Session.getImageIcon("small/move.gif"), addrPanel);
			} catch (Exception ignore) {
			}
			// A DocHystoryPanel failure shows an error box instead, and that tab is left out.
			try {
				docHystoryPanel = new DocHystoryPanel();
				addTab("\u0418\u0441\u0442\u043e\u0440\u0438\u044f", Session.getImageIcon("info.gif"), docHystoryPanel);
			} catch (Exception e) {
				MsgBox.showErrorMessage("", e);
			}
		}

		public void docSelectionChanged(DocSelectionEvent evt) {
			docAttribPanel.docSelectionChanged(evt);
			linkListView.docSelectionChanged(evt);
			// These null checks are needed because either optional tab may be missing after
			// construction.
			if (addrPanel != null) {
				addrPanel.docSelectionChanged(evt);
			}
			if (docHystoryPanel != null) {
				docHystoryPanel.docSelectionChanged(evt);
			}
		}
	}
}
