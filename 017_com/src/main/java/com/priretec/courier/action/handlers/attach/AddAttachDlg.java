/*
 * Builds the add-attachment dialog for one document type. The constructor collects and sorts that
 * type's attachment kinds. init then lays out a type combo above a card panel holding one
 * parameter panel per kind, and changeType keeps the inherited typePanel pointing at the card on
 * show. When the document type has no kinds, the dialog shows only a red warning label and a
 * Cancel button. The sorted array must be filled before init runs, because init and
 * createButtonPanel both branch on its length.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docedit.Messages;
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

public class AddAttachDlg extends AttachDlg {
    private AttachType[] typeArray;
    protected JComboBox types;
    private JPanel typePanelContainer;
    private CardLayout cardLayout;
    private static final long serialVersionUID = 2423030572447010851L;
    //Help ID for AddAttachDlg
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.view.docview.attach.AddAttachDlg.helpID";

    public AddAttachDlg(Window parent, DocType type, String helpID, HelpBroker helpBroker) {
        super(parent, Messages.getString("AddAttachDlg.TITLE"), helpID, helpBroker); //$NON-NLS-1$

        Collection<AttachType> attachTypes = type.getAttachTypes();

        typeArray = new AttachType[attachTypes.size()];
        attachTypes.toArray(typeArray);
        // Sorting uses AttachType's natural ordering, so the combo order and the card order both
        // follow it. The first sorted kind is both the default combo selection and the first card.
        Arrays.sort(typeArray);
        init();
        setLocationRelativeTo(parent);
        pack();
    }

    @Override
	protected void init() {
        Container content = getContentPane();

        if (typeArray.length > 0) {
            types = new JComboBox<AttachType>(typeArray);
            // The EventHandler calls changeType with the combo's current selectedItem on every
            // item event. A change fires both a deselect and a select event, and both pass the new
            // selection, so the second call only repeats the first.
            types.addItemListener(
                    EventHandler.create(ItemListener.class, this, "changeType", "source.selectedItem")); //$NON-NLS-1$ //$NON-NLS-2$

            JPanel typeSelectPanel = new JPanel(new BorderLayout());

            typeSelectPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString("AttachDlg.TYPE"))); //$NON-NLS-1$
            typeSelectPanel.add(types);
            content.add(typeSelectPanel, BorderLayout.NORTH);
            typePanelContainer = createTypePanel(typeArray);
            content.add(typePanelContainer);
        } else {
            JLabel comp = new JLabel("Типы вложений не определены!"); //$NON-NLS-1$

            comp.setBorder(BorderFactory.createRaisedBevelBorder());
            comp.setForeground(Color.red);
            content.add(comp, BorderLayout.NORTH);
        }

        content.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
	protected DefaultAttachPanel createTypePanel() {
        // Builds a fresh panel for the current combo selection, so it needs the combo, which init
        // creates only when at least one kind exists.
        AttachType type = (AttachType) types.getSelectedItem();

        return AttachPanelFactory.getInstance().createAttachPanel(type);
    }

    public void changeType(Object item) {
        String name = ((AttachType) item).getSystemName();

        // Cards are keyed by system name in createTypePanel(AttachType[]), so this shows the card
        // of the chosen kind. CardLayout then leaves only that card visible, and the loop below
        // uses that to find it.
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
     * Создание панели параметров вложения
     * @param typesArray типы вложений
     */
    private JPanel createTypePanel(AttachType[] typesArray) {
        cardLayout = new CardLayout();
        JPanel result = new JPanel(cardLayout);

        for (int i = 0; i < typesArray.length; i++) {
            DefaultAttachPanel panel = AttachPanelFactory.getInstance().createAttachPanel(typesArray[i]);

            result.add(typesArray[i].getSystemName(), panel);

            // Only the first panel is kept. This matches CardLayout, which shows the first added
            // card until changeType switches it, so typePanel and the visible card agree from the
            // start.
            if (typePanel == null) {
                typePanel = panel;
            }
        }

        return result;
    }

    @Override
	protected JPanel createButtonPanel() {
        JPanel buttonPanel;

        // With no kinds there is nothing to confirm, so only a centred Cancel button is offered.
        if (typeArray.length == 0) {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

            buttonPanel.add(createCancelButton());
        } else {
            buttonPanel = super.createButtonPanel();
        }

        return buttonPanel;
    }
}
