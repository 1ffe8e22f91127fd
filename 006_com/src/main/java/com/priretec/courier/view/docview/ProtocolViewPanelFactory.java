/*
 * Supplies the protocol list panel wrapped in a ToolbaredPanel. The view panel is created on first
 * request and reused, while each edit request gets a new, separate ProtocolViewPanel. A type key,
 * an icon path and fixed title and tooltip strings identify the panel to its caller.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.ui.ToolbaredPanel;

import javax.swing.JComponent;

public class ProtocolViewPanelFactory extends AbstractDocViewPanelFactory {
	private ToolbaredPanel toolbaredPanel;
	private ProtocolViewPanel protocolViewPanel;

	public JComponent getDocViewPanel() {
		if (toolbaredPanel == null) {
			// Wraps the same instance that getProtocolViewPanel returns, so both share one panel.
			toolbaredPanel = new ToolbaredPanel(getProtocolViewPanel());
		}
		return toolbaredPanel;
	}

	public JComponent getDocEditPanel(IEditActionAccess iEditActionAccess, DocType docType) {
		return new ToolbaredPanel(new ProtocolViewPanel());
	}

	public String getTitle() {
		return "\u041a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0438, \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b\u044b";
	}

	public String getToolTip() {
		// Unlike the document information factory, the tooltip text differs from the title.
		return "\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b\u043e\u0432 \u0438 \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0439";
	}

	public String getType() {
		return "ProtocolPanel";
	}

	protected String getTitleKey() {
		return null;
	}

	protected String getIconName() {
		return "small/property.gif";
	}

	public ProtocolViewPanel getProtocolViewPanel() {
		if (protocolViewPanel == null) {
			protocolViewPanel = new ProtocolViewPanel();
		}
		return protocolViewPanel;
	}

}
