/*
 * Edits a File path as text, beside a button that opens a file chooser using the mode and title
 * given to the constructor. The text field is the only store: getValue wraps its text in a new
 * File, and setValue writes the value's string form and fires a change. As a property change
 * listener, it enables or disables the whole panel from the Boolean value of the editor that sent
 * the event.
 */
package com.priretec.beans.editors;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileEditor extends PropertyEditorSupport
	implements PropertyChangeListener
{
	private JPanel panel = new MainPanel();
	private JTextField field = new JTextField();
	private JButton button = new JButton("...");
	private String title;
	private int mode;

	public FileEditor()
	{
		this("Выберите файл", JFileChooser.FILES_ONLY);
	}

	public FileEditor(String _title, int _mode)
	{
		title = _title;
		mode = _mode;
		button.addActionListener(new ButtonHandler());
		button.setToolTipText("Выбрать файл настроек");
		    field.setToolTipText("Конфигурационный файл настроек");
		panel.add(field, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}

	class MainPanel extends JPanel
	{
		MainPanel()
		{
			super(new BorderLayout());
		}
        @Override
		public void setEnabled(boolean enabled)
		{
			// Replaces the default behaviour without calling super, so the panel keeps its own
			// enabled flag and only the field's editability and the button change.
			field.setEditable(enabled);
			button.setEnabled(enabled);
		}
	}

       class ButtonHandler implements ActionListener
	{
            @Override
		public void actionPerformed(ActionEvent evt)
		{
			JFileChooser chooser = new AdvancedFileChooser();

			chooser.setFileSelectionMode(mode);
			chooser.setDialogTitle(title);
			File f = (File) getValue();

			// getValue never returns null here: an empty field gives new File(""), whose absolute
			// form is the working directory, so the chooser opens there.
			chooser.setSelectedFile(f.getAbsoluteFile());
			int ret = chooser.showOpenDialog(panel);

			if(ret == JFileChooser.APPROVE_OPTION)
			{
				File dir = chooser.getSelectedFile();

				if(dir != null)
					setValue(dir);
			}
		}
	}

	public boolean supportsCustomEditor()
	{
		return true;
	}

	public Component getCustomEditor()
	{
		return panel;
	}

	public Object getValue()
	{
		return new File(field.getText());
	}

	public void setValue(Object o)
	{
		String fileName = o == null ? "" : o.toString();
		field.setText(fileName);
		firePropertyChange();
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		PropertyEditor e = (PropertyEditor) evt.getSource();

		panel.setEnabled(((Boolean) e.getValue()).booleanValue());
	}
}
