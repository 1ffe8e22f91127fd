/*
 * Pairs a main button, which runs a MultiAction's current action, with a separate arrow button
 * that opens the action's popup menu beneath the main button. The arrow shares the main button's
 * enabled and rollover state through ArrowModel, and it follows the action's tooltip and enabled
 * changes through ArrowActionPCL. The caller places the arrow, obtained from getArrowButton, next
 * to the main button.
 */
package com.priretec.ui.action;

import com.priretec.ui.ArrowIcon;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MultiActionButton extends JButton {
	private MultiAction action;
	private PropertyChangeListener actionPCL;
	private PropertyChangeListener arrowPCL;
	private JButton arrow;

	public MultiActionButton() {
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		arrow = new JButton();
		arrow.setIcon(new ArrowIcon(SwingConstants.BOTTOM, 8));
		arrow.setDisabledIcon(new ArrowIcon(SwingConstants.BOTTOM, 8, Color.gray));
		arrow.setMargin(new Insets(0, 0, 0, 0));
		// The arrow's model delegates enabled and rollover to the main button's model, so both
		// buttons highlight and disable together.
		arrow.setModel(new ArrowModel(getModel()));
		arrow.addActionListener(new ArrowHandler());
	}

	public MultiActionButton(MultiAction action) {
		this();
		setAction(action);
	}

	public JButton getArrowButton() {
		return arrow;
	}

	public void setAction(Action newAction) {
		Action oldValue = getAction();
		super.setAction(newAction);

		// Nothing more is done when the same action is set again; any other value must be a
		// MultiAction or null, or the cast throws ClassCastException.
		if (action == null || !(action.equals(newAction))) {
			action = (MultiAction) newAction;

			if (oldValue != null) {
				// Both listeners are removed from the previous action so it no longer updates this
				// button or its arrow.
				oldValue.removePropertyChangeListener(actionPCL);
				actionPCL = null;
				oldValue.removePropertyChangeListener(arrowPCL);
				arrowPCL = null;
			}

			if (action != null) {
				String tip = (String) action.getValue(Action.SHORT_DESCRIPTION);
				arrow.setToolTipText(tip);
				arrow.setEnabled(action.isEnabled());
				actionPCL = createActionPropertyChangeListener(action);
				action.addPropertyChangeListener(actionPCL);
				arrowPCL = new ArrowActionPCL(arrow);
				action.addPropertyChangeListener(arrowPCL);
			}

			firePropertyChange("action", oldValue, action);
			revalidate();
			repaint();
		}
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// The null check covers calls made before the constructor body assigns the arrow, such as
		// from the JButton constructor; the setters below rely on the same check.
		if (arrow != null) {
			arrow.setToolTipText(text);
		}
	}

	public void setBorder(Border border) {
		super.setBorder(border);
		if (arrow != null) {
			arrow.setBorder(border);
		}
	}

	public void setRolloverEnabled(boolean b) {
		super.setRolloverEnabled(b);
		if (arrow != null) {
			arrow.setRolloverEnabled(b);
		}
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (arrow != null) {
			arrow.setEnabled(b);
		}
	}

	class ArrowHandler implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			if (action == null)
				return;
			JPopupMenu menu = action.getPopupMenu();
			menu.pack();
			MultiActionButton c = MultiActionButton.this;
			// The menu is packed first so its size is known, then shown at the main button's
			// bottom-left corner.
			menu.show(c, 0, c.getHeight());
		}
	}

	static class ArrowActionPCL implements PropertyChangeListener {
		private JButton button;

		ArrowActionPCL(JButton button) {
			this.button = button;
		}

		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			if (propertyName.equals(Action.SHORT_DESCRIPTION)) {
				String text = (String) e.getNewValue();
				button.setToolTipText(text);
			}
			else if (propertyName.equals("enabled")) {
				Boolean enabledState = (Boolean) e.getNewValue();
				button.setEnabled(enabledState.booleanValue());
				button.repaint();
			}
		}
	}

	static class ArrowModel extends DefaultButtonModel implements ChangeListener {
		private ButtonModel model;

		public ArrowModel(ButtonModel m) {
			model = m;
			model.addChangeListener(this);
		}

		/**
		 * Without a wrapped model the arrow reports itself disabled.
		 */
		public boolean isEnabled() {
			if (model == null)
				return false;
			return model.isEnabled();
		}

		public void setEnabled(boolean b) {
			if (model != null)
				model.setEnabled(b);
		}

		public boolean isRollover() {
			return model.isRollover();
		}

		public void setRollover(boolean b) {
			model.setRollover(b);
		}

		/**
		 * Re-fires the main model's changes so the arrow repaints whenever the shared state
		 * changes.
		 */
		public void stateChanged(ChangeEvent e) {
			fireStateChanged();
		}
	}
}
