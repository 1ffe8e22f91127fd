/*
 * Dialog for adding an attachment, offering the attachment types of the given document type in a
 * combo box. Each type gets its own panel from AttachPanelFactory, stacked in a CardLayout under
 * the type's system name. Choosing a type in the combo box shows that card and records its panel
 * as the inherited typePanel. If the document type defines no attachment types, a red warning
 * label and a lone cancel button replace the selector.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.view.docview.attach.AttachDlg;
import com.priretec.courier.view.docview.attach.AttachPanelFactory;
import com.priretec.courier.view.docview.attach.DefaultAttachPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.beans.EventHandler;
import java.util.Arrays;
import java.util.Collection;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Диалог добавления вложения
 * 
 */
public class AddAttachDlg extends AttachDlg {

	private static final long serialVersionUID = 2423030572447010851L;

    /**
     * Sorted attachment types of the document type; its length decides whether init builds the
     * selector or the warning, and which button panel appears.
     */
    private AttachType []typeArray;

    protected JComboBox	types;

	private JPanel typePanelContainer;
	private CardLayout cardLayout;

	public static final String DEFAULT_HELP_ID = 
		"com.priretec.courier.view.docview.attach.AddAttachDlg.helpID";

	
	public AddAttachDlg(Window parent, DocType type, String helpID, HelpBroker HB) {
		super(parent, Messages.getString("AddAttachDlg.TITLE"), helpID, HB);
		Collection<AttachType> attachTypes = type.getAttachTypes();
		typeArray = new AttachType [attachTypes.size()];
		attachTypes.toArray(typeArray);
        // The array must be filled and sorted before init runs, because init and createButtonPanel
        // read it; sorting needs AttachType to be Comparable, otherwise a ClassCastException is
        // thrown.
        Arrays.sort(typeArray);
		init();
		setLocationRelativeTo(parent);
		pack();
	}

    /**
     * Инициализация диалога
     */
	protected void init() {
        Container cnt = getContentPane();
        if (typeArray.length > 0) {
    		types = new JComboBox<AttachType>(typeArray);
    		// On each item event, EventHandler calls changeType with the combo box's current
    		// selected item.
    		types.addItemListener(EventHandler.create(
    			ItemListener.class,	this, "changeType", "source.selectedItem"));
    		JPanel p1 = new JPanel(new BorderLayout());
    		p1.setBorder(new TitledBorder(new EtchedBorder(),
    			Messages.getString("AttachDlg.TYPE")));
    		p1.add(types);
    		cnt.add(p1, BorderLayout.NORTH);
    		typePanelContainer = createTypePanel(typeArray);
    		cnt.add(typePanelContainer);
        } else {
        	JLabel comp = new JLabel("Типы вложений не определены!");
        	comp.setBorder(BorderFactory.createRaisedBevelBorder());
			comp.setForeground(Color.red);
			cnt.add(comp, BorderLayout.NORTH);
        }
        
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected DefaultAttachPanel createTypePanel() {
		AttachType type = (AttachType)types.getSelectedItem();
		return AttachPanelFactory.getInstance().createAttachPanel(type);
	}

	/**
	 * Shows the card named by the item's system name, then scans the cards for the visible one;
	 * this only works after show, which leaves exactly the selected card visible.
	 */
	public void changeType(Object item) {
		String name = ((AttachType)item).getSystemName();
		cardLayout.show(typePanelContainer, name);
		int ncomponents = typePanelContainer.getComponentCount();
		for (int i = 0; i < ncomponents; i++) {
			Component comp = typePanelContainer.getComponent(i);
			if (comp.isVisible()) {
				typePanel = (DefaultAttachPanel) comp;
				break;
			}
		}
	}

	/**
	 * Builds one card per type. typePanel becomes the first panel, matching the combo box's
	 * initial selection because both use the same sorted array.
	 */
	private JPanel createTypePanel(AttachType []typesArray) {
		cardLayout = new CardLayout();
		JPanel result = new JPanel(cardLayout);
		for (int i = 0; i < typesArray.length; i++) {
			DefaultAttachPanel panel = 
				AttachPanelFactory.getInstance().createAttachPanel(typesArray[i]);
			result.add(typesArray[i].getSystemName(), panel);
			if (typePanel == null) {
				typePanel = panel;
			}
		}
		return result;
	}

	protected JPanel createButtonPanel() {
		JPanel buttonPanel;
		// With no types, only a centered cancel button is offered; otherwise the superclass's
		// button panel is used.
		if (typeArray.length == 0) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.add(createCancelButton());
		} else {
			buttonPanel = super.createButtonPanel();
		}
		return buttonPanel;
	}

}
