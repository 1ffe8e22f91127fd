/*
 * Edits a binary-file attach through a read-only file-name field, filled by a file chooser, and a
 * free-text comment. The chosen file is held in datafile until save writes the file, the name and
 * the comment into the attach data. Save rejects a missing file or an empty name. The chooser's
 * starting folder is kept in dataPath and persisted by saveState and restoreState under one key
 * per attach type.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EIncompleteAttachDescription;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.text.LimitLengthDocument;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *  Editor panel for a binary file attach.
 */
public class BinaryFilePanel extends AttachPanel
{
	public BinaryFilePanel(AttachType atype)
	{
		super(atype);
		init();
	}
	public BinaryFilePanel(DocAttach attach)
	{
		super(attach);
		init();
	}
	
	private void init() {
		// datafile starts as the data's current file, so an existing attach can be saved without
		// choosing a file again.
		datafile = data.getDataFile();
		// Both fields accept at most VALID_FIELD_LENGTH, that is 255, characters.
		commentField.setDocument(new LimitLengthDocument(VALID_FIELD_LENGTH));
		nameField.setDocument(new LimitLengthDocument(VALID_FIELD_LENGTH));
		setText();
		// The name changes only through FindFileAction, which sets it to the chosen file's name.
		nameField.setEditable(false);

		setLayout(new BorderLayout());

		JPanel firstPanel = new JPanel(new BorderLayout());
		TitledBorder firstBorder = new TitledBorder(new EtchedBorder(), Messages.getString("AttachPanel.FILE")); //$NON-NLS-1$
		firstPanel.setBorder(firstBorder);
		firstPanel.add(nameField);
		firstPanel.add(new JButton(new FindFileAction()), BorderLayout.EAST);
		
		JPanel secondPanel = new JPanel(new BorderLayout());
		TitledBorder secondBorder = new TitledBorder(new EtchedBorder(), Messages.getString("AttachPanel.COMMENT")); //$NON-NLS-1$
		secondPanel.setBorder(secondBorder);
		secondPanel.add(new JScrollPane(commentField));
		
		add(firstPanel, BorderLayout.NORTH);
		add(secondPanel, BorderLayout.CENTER);
	}

	private void setText() {
		try {
			// Each parameter is read separately and read errors are ignored, so a failing FileName
			// still lets Comment load, and a null value leaves its field empty.
			String s = data.getTextFromParam("FileName"); //$NON-NLS-1$
			if (s != null) nameField.setText(s);
		} catch (Exception ignore) {/*NO-OP*/}
		try {
			String s = data.getTextFromParam("Comment"); //$NON-NLS-1$
			if (s != null) commentField.setText(s);
		} catch (Exception ignore){/*NO-OP*/}
	}
	
	void save()throws ESaveFailure,EIncompleteAttachDescription
	{
		// The data file is written to the attach data before the name is checked, so a save that
		// fails on an empty name still leaves the new file set in data.
		if(null == datafile)
			throw new EIncompleteAttachDescription(Messages.getString("BinaryFilePanel.NOFILE")); //$NON-NLS-1$
		data.setDataFile(datafile);
		String s = nameField.getText();
		if(0==s.length())
			throw new EIncompleteAttachDescription(Messages.getString("BinaryFilePanel.NOFILENAME")); //$NON-NLS-1$
		try{
			data.setParamFromText("FileName",s);//$NON-NLS-1$
		} catch (Exception ex) {
			throw new ESaveFailure(getErrorMsg("FileName"), ex);//$NON-NLS-1$
		}

		s = commentField.getText();
		final int msgL = s.length();
		// An empty comment is stored as null rather than as an empty string.
		if(0==msgL)s = null;
		
		try{
			data.setParamFromText("Comment", s);//$NON-NLS-1$
		} catch (Exception ex) {
			throw new ESaveFailure(getErrorMsg("Comment"), ex);//$NON-NLS-1$
		}
	}
	
	/**
	 * Browses for the attach file, starting in dataPath and filtered by the attach type's file
	 * filter.
	 */
	class FindFileAction extends IconAction
	{
		FindFileAction() { super(STR_NAME,STR_TOOLTIP,STR_PATH,"open.gif"); }//$NON-NLS-1$

		public void actionPerformed(ActionEvent e)
		{
			Component parent = BinaryFilePanel.this;
			try
			{
				JFileChooser chooser = new AdvancedFileChooser(BinaryFilePanel.this.getPath());
				chooser.setFileFilter(data.getType().getFileFilter());

				if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(parent))
				{
					File file = chooser.getSelectedFile();
					// The folder is remembered even if the chosen file is then rejected or the
					// replacement is declined.
					BinaryFilePanel.this.setPath(file.getParentFile().getAbsolutePath());
					if(file.exists())
					{
						// Confirmation is asked only when a file is already set and the data
						// reports that it exists, and any answer but Yes keeps the old file.
						if(null != datafile && data.isExists())
						{
							final int iRes = JOptionPane.showConfirmDialog(parent, Messages.getString("BinaryFilePanel.FILE_ALREADY_EXIST"),Messages.getString("BinaryFilePanel.CONF"),JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
							if (JOptionPane.YES_OPTION != iRes)
								return;
						}
						datafile = file;
						// Only the bare file name goes to the field, so data/plan.bin shows as
						// plan.bin.
						nameField.setText(file.getName());
					}else{JOptionPane.showMessageDialog(parent,
						Messages.getString("BinaryFilePanel.FILE_NOT_EXIST"),Messages.getString("Error"),JOptionPane.ERROR_MESSAGE);}//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				}
			} catch (Exception ex) {
				// Errors are both logged with a stack trace and shown to the user.
				Msg.logStackTrace(ex);
				MsgBox.showErrorMessage(parent, Messages.getString("BinaryFilePanel.ERR_EDIT"), ex); //$NON-NLS-1$
			}
		}
	}

	public String getPath()
	{
		return dataPath;
	}

	public void setPath(String path)
	{
		dataPath = path;
	}

	private static final String STR_PATH = "com/priretec/courier/image/";//$NON-NLS-1$
	private static final String STR_NAME = Messages.getString("BinaryFilePanel.VISION"); //$NON-NLS-1$
	private static final String STR_TOOLTIP = Messages.getString("BinaryFilePanel.FIND_FILE"); //$NON-NLS-1$

	private String dataPath;
	private File datafile;
	private final JTextArea commentField = new JTextArea(3,20);
	private final JTextField nameField = new JTextField(20);

	public void saveState(Properties prop, String keyPart)
	{
		// With no folder remembered yet, the working directory from user.dir is saved instead.
		String p = dataPath==null ? System.getProperty("user.dir") : dataPath; //$NON-NLS-1$
		prop.setProperty(getPropKey(keyPart), p); // папка для каждого типа
		super.saveState(prop,keyPart);
	}
	private String getPropKey(String keyPart)
	{
		// For example, keyPart 'dlg' and a type whose string form is 'Bin' give the key
		// 'dlg.Path.Bin'.
		return new StringBuffer(keyPart).append(".Path.").append(data.getType()).toString(); //$NON-NLS-1$
	}

	public void restoreState(Properties prop, String keyPart)
	{
		// Component state is restored first, and a missing path property falls back to user.dir,
		// matching saveState.
		super.restoreState(prop,keyPart);
		dataPath = prop.getProperty(getPropKey(keyPart));
		if(dataPath==null) dataPath = System.getProperty("user.dir"); //$NON-NLS-1$
	}
}
