/*
 * Opens the attach selected in an attach table of a document view. actionPerformed reads the
 * selection. For a type that can be opened, it gets a file from createAttachFile and a caption
 * from getFileDesc, then passes both to the type's open method. Any other type gets an error
 * naming it. createAttachFile either uses the attach's own data file or streams the data into a
 * per-user temp file, and resolveAttachTmFile keeps that file's path inside the temp directory.
 * Any exception along the way is shown in an error box.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Action for opening attach, associated with some DocView.
 */
public class AttachOpenAction extends IconAction
{
	private final IDocActionAccess acc;
	private final AttachInfoTable attachInfoTable;

	public AttachOpenAction(IDocActionAccess acc, AttachInfoTable attachInfoTable)
	{
		super(Messages.getString("AttachOpenAction.OPEN"),Messages.getString("AttachOpenAction.ATTACHVIEW"),IMAGE_PATH,"preview.gif"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		// The action starts disabled, and actionPerformed does nothing while it stays disabled or
		// while the table has no selected attach.
		this.setEnabled(false);
		this.acc = acc;
		this.attachInfoTable = attachInfoTable;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		DocAttach docAttach = attachInfoTable.getSelectedAttach();
		if(null == docAttach || !isEnabled())return;
		try
		{
			AttachType aType = docAttach.getAttachType();
			
			if(aType.mayBeOpen())
			{
				Doc doc = acc.getCurrentDoc();
				boolean signNeed = doc.getType().isSignNeeded(aType);
				// The document's signature counts only when its type requires one for this attach
				// type, so a signed document whose type needs no signature opens the attach's own
				// file.
				boolean signed = doc.isSigned()&&signNeed;
				// A type that reports it may be opened is cast to AttachTypeEx here, and a
				// ClassCastException would be shown by the catch below.
				AttachTypeEx aEx = (AttachTypeEx)aType;
				File attachFile = createAttachFile(docAttach,signed,doc);
				String docDesc = getFileDesc(docAttach,attachFile);
				aEx.open(acc,attachFile,docDesc);
			}else{
				String rName = aType.getName();
				// The message is the NOMETHOD text, the system name and a quote character, then
				// the NOMETHOD_NAME text, the name and another quote when the type has a display
				// name.
				StringBuffer msg = new StringBuffer(Messages.getString("AttachOpenAction.NOMETHOD")) //$NON-NLS-1$
				.append(aType.getSystemName()).append(CH_SEPAR);
				if(null != rName)msg.append(Messages.getString("AttachOpenAction.NOMETHOD_NAME")) //$NON-NLS-1$
				.append(rName).append(CH_SEPAR);
				JOptionPane.showMessageDialog(UITools.getActiveWindow(), 
					msg.toString(),Messages.getString("AttachOpenAction.ERROR"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		}catch(Exception ex)
		{
			MsgBox.showErrorMessage((Component)UITools.getActiveWindow(),
				Messages.getString("AttachOpenAction.ERROR_MSG"),(Throwable)ex); //$NON-NLS-1$
		}
	}
	private File createAttachFile(DocAttach docAttach,boolean signed,Doc doc)throws Exception
	{
		File attachFile;
		// Signed documents and documents locked by another user get a fresh temp copy of the
		// stored data, while any other document opens the attach's existing data file directly.
		if (signed || DocumentFactory.getInstance().isDocLockedByDifferentUser(doc)) {
			int docId = doc.getDBID();
			InputStream attachStr = docAttach.getDataStream(docId);					
			String attFName = docAttach.getTextFromParam("FileName"); //$NON-NLS-1$	
			File apTDir = CFile.getTmpDirectory(User.getCurrentUser().getLoginName());
			File attachTmFile = resolveAttachTmFile(apTDir, attFName);
			// A leftover file of the same name is removed first, and if it cannot be deleted the
			// user is alerted and the open fails.
			if (attachTmFile.exists() && !attachTmFile.delete()) {
				String msg = MessageFormat.format(Messages.getString("AttachOpenAction.ERR_MSG_FILE_EXIST"), //$NON-NLS-1$
						new Object[] {attachTmFile});
				Msg.message(Msg.ALERT, msg);
				throw new Exception(msg);
			}
			attachFile = CFile.copy(attachTmFile, attachStr);
			// The temp copy is deleted when the JVM exits normally.
			attachFile.deleteOnExit();
		}else{
			attachFile = docAttach.getDataFile();
		}
		return attachFile;
	}
	private static File resolveAttachTmFile(File dir, String fileName) throws Exception
	{
		// Only the last name element of fileName is kept, and the canonical parent must equal the
		// canonical temp directory. For example 'docs/report.pdf' yields dir/report.pdf, while
		// '..' yields dir/.., whose canonical parent lies above dir, so an exception is thrown.
		File file = new File(dir, new File(fileName).getName());
		File parent = file.getCanonicalFile().getParentFile();
		if (null == parent || !parent.equals(dir.getCanonicalFile())) {
			throw new Exception("Invalid attach file name: " + fileName); //$NON-NLS-1$
		}
		return file;
	}
	private static String getFileDesc(DocAttach dAttach,File file)
	{
		String docDesc = null;
		try
		{
			// Errors reading the Comment parameter are ignored, and a null or empty comment falls
			// back to the file's name.
			docDesc = dAttach.getTextFromParam("Comment"); //$NON-NLS-1$
		}catch (Exception ignore){/*NO-OP*/}

		if (null == docDesc || 0==docDesc.length()) {
			docDesc = file.getName();
		}
		return docDesc;
	}
	private static final char CH_SEPAR = '"';
	private static final String IMAGE_PATH = "com/priretec/courier/image/"; //$NON-NLS-1$
}
