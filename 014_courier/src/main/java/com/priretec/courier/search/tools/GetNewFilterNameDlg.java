/*
 * Dialog asking for a name for a condition list, with a text field that may start with a default
 * value; the typed text is read back through getName.
 */
package com.priretec.courier.search.tools;

import com.priretec.ui.CommonConstraints;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class GetNewFilterNameDlg extends OKCancelDlg 
{
	private static final long serialVersionUID = -4851729434193987539L;
	private static final String TITLE = "Сохранение списка условий";
	private JTextField nameField;
	private String fieldLabel;
	private String defValue;
	
	public static final String DEFAULT_HELP_ID = "com.priretec.courier.search.tools.GetNewFilterNameDlg.helpID";
	
	public GetNewFilterNameDlg(Window parent, String _fieldLabel, String _defValue, String helpID, HelpBroker HB) 
	{
		// fieldLabel and defValue must be set before init, because createPasswordPanel reads them
		// and creates nameField, which init then focuses.
		super(parent, TITLE, helpID, HB);
		fieldLabel = _fieldLabel;
		defValue=_defValue;
		init();
		pack();
		setLocationRelativeTo(parent);
	}
	
	private void init() 
	{
		Container cnt = getContentPane();
		cnt.add(createPasswordPanel(), BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		nameField.requestFocus();
	}
	
	public JComponent createPasswordPanel() 
	{
		JPanel p = new JPanel(new GridBagLayout());
	    // A null label falls back to a default prompt.
	    if(fieldLabel==null)fieldLabel="Введите имя: ";
	    p.add(new JLabel(fieldLabel), CommonConstraints.labelConstraint);
		p.add(nameField = new JTextField(15), CommonConstraints.fieldConstraint);
		if(defValue!=null)nameField.setText(defValue);
		return new JScrollPane(p);
	}

	/**
	 * Overrides Component.getName, so any caller of getName on this dialog gets the field text
	 * rather than a component name.
	 */
	@Override
	public String getName()
	{
		return nameField.getText();
	}
}
