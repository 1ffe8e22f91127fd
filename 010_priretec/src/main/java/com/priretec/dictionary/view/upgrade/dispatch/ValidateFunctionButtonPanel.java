/*
 * Builds a single column of four buttons (edit, delete, simple add, complex add) whose texts and
 * tooltips come from Messages. Each click becomes the matching call on the IButtonActionsListener
 * passed to the constructor. All four buttons start disabled. The owner must enable each one
 * through its setter, and a disabled button fires no action.
 */
package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class ValidateFunctionButtonPanel extends AlterableJPanel {

	private final JButton editButton = new JButton(Messages.getString("ValidateFunctionButtonPanel.edit")); //$NON-NLS-1$
	private final JButton deleteButton = new JButton(Messages.getString("ValidateFunctionButtonPanel.delete")); //$NON-NLS-1$
	private final JButton simpleAddButton = new JButton(Messages.getString("ValidateFunctionButtonPanel.simpleAdd")); //$NON-NLS-1$
	private final JButton complexAddButton = new JButton(Messages.getString("ValidateFunctionButtonPanel.complexAdd")); //$NON-NLS-1$

	ValidateFunctionButtonPanel(final IButtonActionsListener buttonActionsListener) {
		super();
		setLayout(new GridBagLayout());

		setToolTips();
		// Each button sits in column 0 on its own row, 0 to 3. A weightx of 1.0 with HORIZONTAL
		// fill stretches every button to the panel's width, and the bottom inset leaves 6 pixels
		// between them.
		add(editButton, new GridBagConstraints(
			0, // gridx
			0, // gridy
			1, // gridwidth
			1, // gridheight
			1.0, // weightx
			0.0, // weighty
			GridBagConstraints.CENTER, // anchor
			GridBagConstraints.HORIZONTAL, // fill
			new Insets(0, 0, 6, 0), // insets
			1, // ipadx
			1) // ipady
		);
		add(deleteButton, new GridBagConstraints(
			0, // gridx
			1, // gridy
			1, // gridwidth
			1, // gridheight
			1.0, // weightx
			0.0, // weighty
			GridBagConstraints.CENTER, // anchor
			GridBagConstraints.HORIZONTAL, // fill
			new Insets(0, 0, 6, 0), // insets
			1, // ipadx
			1) // ipady
		);
		add(simpleAddButton, new GridBagConstraints(
			0, // gridx
			2, // gridy
			1, // gridwidth
			1, // gridheight
			1.0, // weightx
			0.0, // weighty
			GridBagConstraints.CENTER, // anchor
			GridBagConstraints.HORIZONTAL, // fill
			new Insets(0, 0, 6, 0), // insets
			1, // ipadx
			1) // ipady
		);
		// Only this last row has weighty 1.0, so it takes all spare height. With the NORTH anchor
		// the button stays at the top of that cell, which keeps the four buttons packed at the
		// panel's top instead of centred.
		add(complexAddButton, new GridBagConstraints(
			0, // gridx
			3, // gridy
			1, // gridwidth
			1, // gridheight
			1.0, // weightx
			1.0, // weighty
			GridBagConstraints.NORTH, // anchor
			GridBagConstraints.HORIZONTAL, // fill
			new Insets(0, 0, 6, 0), // insets
			1, // ipadx
			1) // ipady
		);
		// Nothing in this class enables the buttons again, so the owner has to call the setters
		// below.
		setEditButtonEnabled(false);
		setDeleteButtonEnabled(false);
		setSimpleAddButtonEnabled(false);
		setComplexAddButtonEnabled(false);

		// The listener is called without the event and without checking state; this relies on
		// Swing sending no action from a disabled button.
		deleteButton.addActionListener(new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonActionsListener.deleteActionPerformed();
			}
		});
		editButton.addActionListener(new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonActionsListener.editActionPerformed();
			}
		});
		simpleAddButton.addActionListener(new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonActionsListener.simpleAddActionPerformed();
			}
		});
		complexAddButton.addActionListener(new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonActionsListener.complexAddActionPerformed();
			}
		});
	}

	/**
	 * These setters are package-private, so only code in this package can switch the buttons.
	 */
	void setDeleteButtonEnabled(boolean b) {
		deleteButton.setEnabled(b);
	}

	void setEditButtonEnabled(boolean b) {
		editButton.setEnabled(b);
	}

	void setSimpleAddButtonEnabled(boolean b) {
		simpleAddButton.setEnabled(b);
	}

	void setComplexAddButtonEnabled(boolean b) {
		complexAddButton.setEnabled(b);
	}

	void setToolTips() {
		editButton.setToolTipText(Messages.getString("ValidateFunctionButtonPanel.editToolTip")); //$NON-NLS-1$
		deleteButton.setToolTipText(Messages.getString("ValidateFunctionButtonPanel.deleteToolTip")); //$NON-NLS-1$
		simpleAddButton.setToolTipText(Messages.getString("ValidateFunctionButtonPanel.simpleAddToolTip")); //$NON-NLS-1$
		complexAddButton.setToolTipText(Messages.getString("ValidateFunctionButtonPanel.complexAddToolTip")); //$NON-NLS-1$
	}
}
