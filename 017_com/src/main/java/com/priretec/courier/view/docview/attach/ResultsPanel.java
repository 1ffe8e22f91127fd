/*
 * Shows the file name of a results attach in one read-only field and, on save, writes it back as
 * the FileName parameter.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EIncompleteAttachDescription;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.ui.text.LimitLengthDocument;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *  Editor panel for a results attach.
 */
public class ResultsPanel extends AttachPanel
{
	public ResultsPanel(AttachType atype)
	{
		super(atype);
		init();
	}
	public ResultsPanel(DocAttach attach)
	{
		super(attach);
		init();
	}
	private void init()
	{
		setField();
		setLayout(new GridBagLayout());
		add(createPanel(), createConstraints());
	}

	private void setField()
	{
		nameField.setDocument(new LimitLengthDocument(VALID_FIELD_LENGTH));
		try {
			// A read failure or a null value leaves the field empty.
			String s = data.getTextFromParam("FileName");
			if (s != null) nameField.setText(s);
		} catch (Exception ignore){/*NO-OP*/}
		nameField.setEditable(false);
	}
	private JPanel createPanel()
	{
		final JPanel jPanel = new JPanel(new BorderLayout());
		TitledBorder border = new TitledBorder(new EtchedBorder(), Messages.getString("ResultsPanel.FILE_NAME"));
		jPanel.setBorder(border);
		jPanel.add(nameField);
		return jPanel;
	}

	private static GridBagConstraints createConstraints()
	{
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,5,0,5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Zero weights keep the single cell at its preferred size, so the field is not stretched
		// when the panel grows, and the insets add 5 pixels on the left and right.
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridheight = 1;
		return gbc;
	}

	/**
	 * Overrides the base check, so no data file is required here, and an empty name is stored as
	 * null.
	 */
	void save()throws ESaveFailure,EIncompleteAttachDescription
	{
		String s = nameField.getText();
		if(0==s.length()) s=null;
		try{
			data.setParamFromText("FileName",s);
		} catch (Exception ex) {
			throw new ESaveFailure(getErrorMsg("FileName"), ex);
		}
	}
	private final JTextField nameField = new JTextField(20);
}
