/*
 * Records a hot key: a key combination pressed in the text field becomes a KeyStroke string. The
 * string is stored unless AppBeansState reports the combination already in use; in that case an
 * error dialog names it and the value stays as it was. The field text is the value, the clear
 * button resets it to an empty string, and every setValue fires a change.
 */
package com.priretec.beans.editors;

import com.priretec.beans.AppBeansState;
import com.priretec.ui.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyEditorSupport;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class KeyStrokeEditor extends PropertyEditorSupport
{
	private JPanel panel;
	private JTextField field;
	private JButton button;
	private String title;

	public KeyStrokeEditor()
	{
		this("Выберите комбинацию клавиш");
	}
	public KeyStrokeEditor(String _title)
	{
		title = _title;
		panel = new JPanel(new BorderLayout());
		field = new JTextField()
		{
                @Override
			public boolean isManagingFocus() {
				return true;
			}
		};
		field.setToolTipText(Messages.getString("KeyStrokeEditor.HotKeyTextFieldToolTip")); //$NON-NLS-1$
		field.addKeyListener(new KeyPressedListener());
		button = new JButton("Очистить"); //$NON-NLS-1$
		button.setToolTipText(Messages.getString("KeyStrokeEditor.HotKeyButtonToolTip")); //$NON-NLS-1$
		button.addActionListener(new ButtonHandler());
		panel.add(field, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}
	class ButtonHandler
		implements ActionListener
	{
            @Override
		public void actionPerformed(ActionEvent evt)
		{
			setValue("");

		}
	}
	class KeyPressedListener
		extends KeyAdapter
	{
		/**
		 * Typed and released events are consumed so that characters never reach the field; only
		 * keyPressed changes the text, through setValue.
		 */
		public void keyTyped(KeyEvent evt)	{ evt.consume(); }
		public void keyReleased(KeyEvent evt)	{ evt.consume(); }
		public void keyPressed(KeyEvent evt)
		{
			KeyStroke keyStroke = KeyStroke.getKeyStroke(evt.getKeyCode(),
								     evt.getModifiers());
			// Ctrl+S, for example, gives "ctrl pressed S"; pressing a modifier on its own is
			// turned into a stroke as well.
			String keys = keyStroke.toString();
			if(keyStroke != null)
			{
			    if(!AppBeansState.getState().isUseHotKey(keyStroke))
			    {
			    	setValue(keys);
			    }
			    else
			    {
				JOptionPane.showMessageDialog(
					field == null
					    ? null
					    : SwingUtilities.windowForComponent(field),
					"Сочетание <" + keys + "> уже используется.",
					title,
					JOptionPane.ERROR_MESSAGE);
			    }
			}
			evt.consume();
		}
	}
    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
    @Override
	public Component getCustomEditor()
	{
		return panel;
	}
    @Override
	public Object getValue()
	{
		return field.getText();
	}
    @Override
	public void setValue(Object o)
	{
		// null becomes an empty string, the same value the clear button sets.
		field.setText(o == null ? "" : o.toString());
		firePropertyChange();
	}
}
