/*
 * Packs each accepted declaration document into a ZIP named after its declaration file, written to
 * a directory the user picks. The list-level execute asks for the directory first and stores it in
 * dirExport. It then lets the superclass run over the list with a result collector attached as
 * listener, and afterwards shows a modal summary built from the collected failures. For each
 * document, execute checks type and state, then doExportDoc writes the declaration attachment, two
 * merged CMS signature sets, the linked receipt attachment and its signatures, deleting the ZIP if
 * any step fails. Signatures are re-encoded through BouncyCastle, whose provider is registered
 * when the class loads.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.LittleEndian;
import com.priretec.util.StreamPump;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStoreException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.NoSuchStoreException;

public class ExportOnFormatFNS extends DocListProcess {
	private static final int INT_SIZE = 4;
	/**
	 * Directory from the last successful selection; it starts as the working directory, seeds the
	 * chooser on the next run, and doExportDoc writes every ZIP into it.
	 */
	private File dirExport = new File(".");

	static {
		// Registers the BouncyCastle provider once per class load, because the signature code
		// below asks for the provider by the name "BC".
		Security.addProvider(new BouncyCastleProvider());
	}

	@Override
	public List<ProcessResult> execute(final IProgressIndicator pi,
			List<Doc> docList) throws Exception {

		// Registered as a process listener so that per-document failures raised while the
		// superclass processes the list are collected for the summary.
		ProcessResultCollector pResults = new ProcessResultCollector(
				"Результаты экспорта");

		addProcessListener(pResults);

		// A cancelled chooser and an unwritable directory both end up here: one task error is
		// recorded and no document is exported.
		if (!selectDirectoryToExport(UITools.getComponentOwner(pi
				.getParentComponent())))
			pResults.registerTaskError("Отменена пользователем", null);
		else
			super.execute(pi, docList);

		final JDialog results = new JDialog(
				UITools.getComponentOwner(pi.getParentComponent()));

		results.setMinimumSize(new Dimension(400, 200));
		results.setTitle("Результаты экспорта");
		results.setModal(true);

		JPanel buttonPanel = new JPanel();

		results.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		JButton btnOK = new JButton("ОК");

		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				results.setVisible(false);
			}
		});

		buttonPanel.add(btnOK);

		JButton btnViewResult = new JButton("Подробности");

		// Details are offered only when at least one failure was collected.
		btnViewResult.setEnabled(!pResults.getFailedResults().isEmpty());

		btnViewResult.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pResults.showResults(new IActionAccess() {

					@Override
					public Properties getStateHolder() {
						return ExportOnFormatFNS.this.getRule().getActionAccess().getStateHolder();
					}

					@Override
					public Component getParentComponent() {
						return results.getGlassPane();
					}
				});
			}
		});
		buttonPanel.add(btnViewResult);

		JTextPane textPaneResults = new JTextPane();
		textPaneResults.setEditable(false);
		results.getContentPane().add(textPaneResults, BorderLayout.CENTER);

		// Failures are counted per distinct document, so a document with several failed results
		// counts once. For example, with 5 documents and failures on 2 of them, the summary shows
		// 3 exported and 2 not exported.
		HashSet<Doc> hsErrorDocs = new HashSet<Doc>();

		for (Object result : pResults.getFailedResults())
			hsErrorDocs.add(((ProcessResult) result).getDoc());

		StringBuilder textResults = new StringBuilder();

		textResults.append("Завершен экспорт документов.\n\n\n");
		textResults.append("Экспортировано ").append(
				docList.size() - hsErrorDocs.size()).append("\n\n");
		textResults.append("Не экспортировано ").append(hsErrorDocs.size());

		textPaneResults.setText(textResults.toString());

		// The dialog is modal, so this call blocks until OK hides it; dispose then releases it.
		results.setVisible(true);
		results.dispose();

		// Results are reported only through the dialog, and callers get an empty list.
		return new ArrayList<ProcessResult>();
	}

	/**
	 * The check throws ECheckFailed before any file is created, so a rejected document leaves
	 * nothing in the export directory.
	 */
	public boolean execute(Doc doc) throws Exception {
		checkDocBeforeExport(doc);
		doExportDoc(doc);
		return true;
	}

	private boolean selectDirectoryToExport(Window parent) {
		JFileChooser chooser = new JFileChooser(dirExport);

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int result = chooser.showSaveDialog(parent);

		if (result == JFileChooser.APPROVE_OPTION) {
			File selectPath = chooser.getSelectedFile();

			if (!selectPath.canWrite()) {
				MsgBox.showErrorMessage("У вас нет прав на запись в выбранный каталог.");
				return false;
			}

			dirExport = selectPath;
			return true;
		}

		return false;
	}

	private void checkDocBeforeExport(Doc doc) throws Exception {
		// The type's system name must equal MNS_DECLARATION, because a pattern without special
		// characters matches only itself, and the state must have database id 4007.
		if (!doc.getType().getSystemName().matches("MNS_DECLARATION"))
			throw new ECheckFailed("Документ не является файлом НБО.");

		if (doc.getState().getDBID() != 4007)
			throw new ECheckFailed(
					"Документ имеет статус отличный от \"Принят ЭОД\".");
	}

	private void doExportDoc(Doc doc) throws Exception {
		DocAttach attachDecl = getAttachDecl(doc);
		if (attachDecl == null)
			throw new Exception(
					"Не найдено файла Декларации в документе.");

		// Drops a trailing .xml in any letter case, then a trailing .txt. For example,
		// "decl.txt.XML" becomes "decl.txt" and then "decl". The result is the base name of the
		// ZIP and of every named entry.
		String declFileName = attachDecl.getData().getTextParam(
				AttachParams.FileName).replaceAll("[.][xX][mM][lL]$", "");

		if (declFileName.toLowerCase().indexOf(".txt") != -1)
			declFileName = declFileName.replaceAll("[.][tT][xX][tT]$", "");

		// An existing ZIP with the same name is truncated by FileOutputStream, and a failed export
		// then deletes it.
		File zipExportFile = new File(dirExport, declFileName + ".zip");

		FileOutputStream os = new FileOutputStream(zipExportFile);

		ZipOutputStream zos = new ZipOutputStream(os);

		// Set only after all five entries are written; otherwise the finally block deletes the
		// partial ZIP, including when an ECheckFailed is thrown midway.
		boolean completed = false;
		try {
			// A null name makes this entry keep the attachment's own stored file name.
			writeZipEntry(zos, attachDecl, null);

			byte[] signsData = getSignsDataFromDocSign(doc);

			if (signsData.length == 0)
				throw new ECheckFailed("Не найдено подписей у документа "
						+ doc.getType().getName() + ".");

			// Entry order is: declaration, its content signatures (.p7s), its sign-block
			// signatures (.FNS.p7s), the receipt attachment (.KV.xml) and the receipt's sign-block
			// signatures (.KV.p7s).
			writeZipEntry(zos, signsData, declFileName + ".p7s");

			signsData = getSignsDataFromSignBlock(doc);

			if (signsData.length == 0)
				throw new ECheckFailed("Не найдено подписей у документа "
						+ doc.getType().getName() + ".");

			writeZipEntry(zos, signsData, declFileName + ".FNS.p7s");

			Doc docKV = getDocKV(doc);

			if (docKV == null)
				throw new ECheckFailed("Не найдено документа квитанцияОПриеме.");

			DocAttach attachKV = MNSUtils.getSignNeededAttach(docKV);

			if (attachKV == null)
				throw new ECheckFailed(
						"Не найдено аттача у документа квитанцияОПриеме.");

			writeZipEntry(zos, attachKV, declFileName + ".KV.xml");

			signsData = getSignsDataFromSignBlock(docKV);

			if (signsData.length == 0)
				throw new ECheckFailed(
						"Не найдено подписей у документа квитанцияОПриеме.");

			writeZipEntry(zos, signsData, declFileName + ".KV.p7s");
			completed = true;
		} finally {
			// The inner finally makes the delete run even if closing a stream throws.
			try {
				zos.finish();
				zos.close();
				os.close();
			} finally {
				if (!completed)
					zipExportFile.delete();
			}
		}
	}

	/**
	 * Returns the last attachment whose base type is not MNSNotSign, or null when there is none.
	 */
	protected DocAttach getAttachDecl(Doc doc) {
		DocAttach attachDecl = null;
		for (DocAttach dAttach : doc.getContent().getAttachList()) {

			if (dAttach.getAttachType().getBaseSystemName()
					.equals("MNSNotSign"))
				continue;

			attachDecl = dAttach;

		}
		return attachDecl;
	}

	/**
	 * Returns the first linked document of type MNS_NOTICE_CORRECT, skipping null links, or null
	 * if none matches; doExportDoc uses it as the receipt.
	 */
	protected Doc getDocKV(Doc doc) throws Exception {
		List<Link> list = Session.getCoreManager().getLinkManager()
				.getLinks(doc);
		for (Link link : list) {
			if (link == null)
				continue;
			if (link.getLinkDocType().getSystemName()
					.equals("MNS_NOTICE_CORRECT"))
				return link.getLinkDoc();
		}
		return null;
	}

	/**
	 * Same scan as getDocKV, but for linked documents of type MNS_NOTICE_INPUT.
	 */
	protected Doc getDocIV(Doc doc) throws Exception {
		List<Link> list = Session.getCoreManager().getLinkManager()
				.getLinks(doc);
		for (Link l : list) {
			if (l == null)
				continue;
			if (l.getLinkDocType().getSystemName().equals("MNS_NOTICE_INPUT"))
				return l.getLinkDoc();
		}
		return null;
	}

	/**
	 * Merges every signature stored in the document content into one CMS SignedData. Each stored
	 * blob is parsed, its certificates, CRLs and attribute certificates are copied into the
	 * generator, and its signer infos are collected. With no signers the result is an empty array,
	 * which doExportDoc treats as an error.
	 */
	protected byte[] getSignsDataFromDocSign(Doc doc) throws SQLException,
			CMSException, CertStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchStoreException, IOException {
		DocSignContent signs = doc.getContent().getSigns();
		CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
		List signers = new ArrayList();
		if (signs != null && signs.getSigns() != null) {
			List<Sign> temp = new ArrayList<Sign>();
			temp.addAll(signs.getSigns());
			for (Sign sign : temp) {
				CMSSignedData sd = new CMSSignedData(sign.getData());
				signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs(
						"Collection", "BC"));
				signGen.addAttributeCertificates(sd.getAttributeCertificates(
						"Collection", "BC"));
				signers.addAll(sd.getSignerInfos().getSigners());
			}
		}
		if (signers.isEmpty())
			return new byte[0];

		SignerInformationStore signerInformationStore = new SignerInformationStore(
				signers);
		signGen.addSigners(signerInformationStore);
		// With null content and encapsulate set to false, the output carries only the merged
		// certificates and signer infos, not the signed data itself.
		CMSSignedData generated = signGen.generate(null, null, false, "BC",
				true);
		return generated.getEncoded();
	}

	protected byte[] getSignsDataFromSignBlock(Doc doc) throws SQLException,
			CMSException, CertStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchStoreException, IOException {
		// Same merging as getSignsDataFromDocSign, but the signatures come from the sign block
		// returned by the sign manager; a missing block yields an empty array.
		CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
		List signers = new ArrayList();
		SignBlock signBlock = Session.getCoreManager().getSignManager()
				.getSignBlock(doc);
		if (signBlock != null) {
			byte[] data = signBlock.getData();
			// Block layout: a 4-byte little-endian count n, then n records, each a 4-byte length
			// followed by that many bytes of CMS data. For example, with n = 2 and a first length
			// of 100, the first signature occupies bytes 8 to 107 and the second length is read at
			// offset 108.
			int offs = 0;
			int n = LittleEndian.intFromBytes(data, offs);
			offs += INT_SIZE;
			for (int i = 0; i < n; i++) {
				int signSize = LittleEndian.intFromBytes(data, offs);
				offs += INT_SIZE;
				byte[] sign = new byte[signSize];
				System.arraycopy(data, offs, sign, 0, signSize);
				CMSSignedData sd = new CMSSignedData(sign);
				signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs(
						"Collection", "BC"));
				signGen.addAttributeCertificates(sd.getAttributeCertificates(
						"Collection", "BC"));
				signers.addAll(sd.getSignerInfos().getSigners());
				offs += signSize;
			}
		}
		if (signers.isEmpty())
			return new byte[0];

		SignerInformationStore signerInformationStore = new SignerInformationStore(
				signers);
		signGen.addSigners(signerInformationStore);
		CMSSignedData generated = signGen.generate(null, null, false, "BC",
				true);
		return generated.getEncoded();
	}

	/**
	 * STORED entries need CRC and size set before putNextEntry, or ZipOutputStream rejects them,
	 * so both are computed over the whole array first.
	 */
	protected void writeZipEntry(ZipOutputStream zos, byte[] content,
			String fileName) throws IOException {
		ZipEntry zipEntry = new ZipEntry(fileName);
		zipEntry.setMethod(ZipEntry.STORED);

		CRC32 crc = new CRC32();

		crc.reset();

		crc.update(content);

		zipEntry.setCrc(crc.getValue());
		zipEntry.setSize(content.length);

		try {
			zos.putNextEntry(zipEntry);
			ByteArrayInputStream is = new ByteArrayInputStream(content);

			try {
				StreamPump.pumpStreams(is, zos);
			} finally {
				is.close();
			}
		} finally {
			zos.closeEntry();
		}
	}

	/**
	 * Reads the whole attachment into memory so that its CRC and size are known for the STORED
	 * entry; a null or blank name falls back to the attachment's FileName parameter.
	 */
	protected void writeZipEntry(ZipOutputStream zos, DocAttach docAttach,
			String fileName) throws IOException, SQLException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] content;
		try {
			docAttach.getData().readData(baos);
			content = baos.toByteArray();
		} finally {
			baos.close();
		}

		writeZipEntry(zos, content, fileName == null || fileName.matches("\\s*") ?  docAttach.getData()
				.getTextParam(AttachParams.FileName) : fileName);
	}
}
