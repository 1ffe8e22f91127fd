/*
 * Edit action that replaces a document's attachments with PEM-encoded .cer files for certificates
 * picked by the user. init collects store names from the "store" child elements of its
 * configuration. invoke opens the chooser dialog over those stores with the current time as the
 * cut-off, restoring and saving the dialog state around its display. After OK, it clears the
 * existing attachments, exports each listed certificate to a temporary file and adds it as a
 * binary-file attachment. Any exception is logged and shown in an error box, and the attachments
 * are cleared.
 */
package ru.priretec.gz.tools.updates.certificates.udc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;


public class CreateCERAttach extends AbstractEditProc {

	private static final Log LOG = Log.getLogger (CreateCERAttach.class.getName());

	private List<String> storeNames;
	private DocContent docContent;
	/**
	 * MIME encoder with 76-character lines joined by a single newline, the line layout of PEM
	 * text.
	 */
	private Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] {'\n'});

	public CreateCERAttach()
	{
		super("CreateCERAttach");
	}

	public CreateCERAttach(String desc)
	{
		super(desc);
	}

	public void init(Element xnode)
	{
		super.init(xnode);
		storeNames = new ArrayList<String>();
		NodeList nodeList = xnode.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("store"))
			{
				// Reads the element's first child's text, so each store element needs a text node
				// first; surrounding whitespace is trimmed.
				String storeName = node.getChildNodes().item(0).getNodeValue().trim();
				storeNames.add(storeName);
			}
		}
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
	{
		docContent = dc;
		// The current time is the filter cut-off, so only certificates expiring after now are
		// offered.
		Date currentDate = new Date();
		ConfigProp state = Session.getSession().getStateHolder();
		String stateName = CreateCERAttach.class.getName();
		Window w = UITools.getActiveWindow();
		try	{
			CertificateChooserJDialog dialog = new CertificateChooserJDialog(w, storeNames, currentDate, "", null);
			dialog.pack();
			dialog.setLocationRelativeTo(w);
			// The key part is this class's name followed by ".CertificateChooserJDialog"; the same
			// key is used for saving.
			dialog.restoreState(state, stateName+"."+dialog.getClass().getSimpleName());
			dialog.setVisible(true);
			dialog.saveState (state, stateName+"."+dialog.getClass().getSimpleName());

			// 1 means the dialog was confirmed with OK
			if (dialog.getReturnStatus() != OKCancelDlg.RET_OK) return;

			// Attachments are cleared only after OK, so Cancel leaves the document untouched;
			// after OK, the attachments hold just the certificates from the chooser.
			docContent.getAttaches().clear();
			List<Certificate> certificates = dialog.getEditor().getList();
			if (certificates != null && !certificates.isEmpty())
				for (Certificate certificate : certificates)
					addAttachment(certificate);
		}
		catch (Exception e)
		{
			LOG.severe ("", e);
			MsgBox box = new MsgBox(w, "Ошибка");
			box.setErrorDescription("Ошибка:", e);
			box.setLocationRelativeTo(w);
			box.setVisible(true);
			// Clearing on error also drops attachments already added before the failure.
			docContent.getAttaches().clear();
		}
	}

	private void addAttachment(Certificate certificate)throws Exception 
	{
		File file = export (certificate); 

		DocAttachContent attachContent = docContent.getAttaches();

		// The binary file attachment type is looked up by its name and caption.
		AttachType attachType = AttachBuilder.getInstance().findAttachType("BinaryFile", "Двоичный файл");

		DocAttach attach = attachType.createAttach(attachType.createData());
		attach.setDataFile(file);
		// Example: the alias "AB 12" gives the attachment file name "AB12.cer".
		attach.getData().setTextParam(AttachParams.FileName, getFileName(certificate.getAlias())+".cer");
		attach.getData().setTextParam(AttachParams.Comment, "");

		attachContent.addAttach(attach);
	}

	private File export(Certificate certificate) throws CertificateEncodingException, IOException 
	{
		byte[] encoded = certificate.getMsCertificate().getEncoded();
		// createTempFile inserts a unique part between prefix and suffix, so the file on disk is
		// named differently from the attachment; a prefix shorter than three characters makes it
		// throw IllegalArgumentException.
		File file = File.createTempFile (getFileName (certificate.getAlias()), ".cer");
		PrintStream out = new PrintStream (new FileOutputStream(file));
		try {
			// Writes PEM text: base64 in lines of 76 characters, the END marker on its own line.
			out.println("-----BEGIN CERTIFICATE-----");
			out.println(encoder.encodeToString(encoded));
			out.println("-----END CERTIFICATE-----");
			out.flush();
		}
		finally {
			// Closing in finally releases the file even when encoding or writing fails.
			out.close();
		}
		return file;
	}

	private String getFileName(String name) 
	{
		// replaceAll takes a regular expression; a single space matches only space characters, not
		// tabs or other whitespace.
		return name.replaceAll(" ", "");
	}
}
