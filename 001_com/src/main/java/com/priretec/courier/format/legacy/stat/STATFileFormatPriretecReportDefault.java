/*
 * Reads and writes report packages as ZIP archives. readDoc walks an incoming archive, turning
 * each entry whose name lacks .sgn into a typed attach on a new Doc and folding each .sgn entry
 * into one SignBlock, which is then kept in a field for getSignBlocData. writeDoc does the
 * reverse: each attach becomes an entry, then every signer's certificate is added as base64 text
 * named by its SHA1 fingerprint, and the sign block is split back into one .sgn entry per
 * signature, named after the signed attach. Subclasses change how attaches are built and which
 * class builds the reply.
 */
package com.priretec.courier.format.legacy.stat;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.STATAttachFileName;
import com.priretec.courier.format.legacy.STATDocProperty;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.stat.doctype.STATCreateAnswerDoc;
import com.priretec.courier.statform.FormAttrib;
import com.priretec.courier.statform.ParseFileName;
import com.priretec.courier.util.StatUtils;
import com.priretec.crypto.util.FingerPrints;
import com.priretec.util.CFile;
import com.priretec.util.LittleEndian;
import com.priretec.util.StreamPump;
import com.priretec.util.bin2ascii.BASE64Encoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class STATFileFormatPriretecReportDefault implements
		ISTATFileFormatPriretecReport {

	protected static final String SIGN_FILE_EXTENSION = ".sgn";

	protected static final String ATTR_ALG = "SHA1";

	protected static final String FILE_CERT_EXTENTION = ".cer";

	protected static final String ATTR_DEFAULT_ATTACH_TYPE = "BinaryFile";

	protected static final String ATTR_FILENAME_FIELD = "FILENAME";

	protected static final String ATTR_RECEIVED_DATE_FIELD = "RECEIVEDDATE";

	/**
	 * Set at the end of each successful readDoc, so it holds the sign block of the latest read on
	 * this instance.
	 */
	private SignBlock legacySignsCopy;

	public Doc readDoc(DocumentSource source, Object[] obj) throws Exception {

		Org org = source.getFileCreator();

		ExchangeAgreement agreement = org.getExchangeAgreement();

		// Created empty and handed to the document before any entry is read; .sgn entries are
		// appended into it as the archive is scanned.
		SignBlock legacySigns = new SignBlock(agreement.getSignAlgorithm(),
				agreement.getSignFormat());

		// Checked before the archive is opened, so a missing or empty property array fails without
		// touching the file.
		if (obj == null || obj.length == 0)
			throw new Exception("Принят документ неизвестного типа !");

		String docType = (String) obj[STATDocProperty.DOCTYPE];

		Doc doc = StatUtils.createDoc(docType, org, true);

		doc.getContent().getSigns().setLegacySigns(legacySigns);

		ZipFile zip = new ZipFile(source.getFile());

		boolean hasEntry = false;

		try {

		for (Enumeration enumeration = zip.entries(); enumeration
				.hasMoreElements();) {

			ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();

			hasEntry = true;

			String name = zipEntry.getName();

			String lowerCaseName = name.toLowerCase();

			// Any name containing .sgn, in any case and at any position, is treated as a
			// signature, e.g. report.xml.sgn1.
			if (lowerCaseName.indexOf(SIGN_FILE_EXTENSION) == -1) {
				String docAttachType = STATDocProperty.getAttachTypeByFileName(
						name, STATDocProperty.INPUT);

				// Runs for every non-signature entry, even ones skipped below, so FILENAME ends up
				// holding the last such entry in archive order.
				setFields(doc, name);

				// Entries whose name maps to no attach type are left out of the document.
				if ((docAttachType == null) || (docAttachType.length() == 0)) {
					continue;
				}

				BufferedInputStream is = new BufferedInputStream(zip
						.getInputStream(zipEntry));
				try {
					createAttach(doc, is, name, docAttachType);
				} finally {
					is.close();
				}

			} else {

				BufferedInputStream is = new BufferedInputStream(zip
						.getInputStream(zipEntry));
				try {
					createSignBlockData(legacySigns, is);
				} finally {
					is.close();
				}

			}

		}
		} finally {
			zip.close();
		}

		// An archive with no entries is rejected only after it has been closed.
		if (!hasEntry) {
			throw new ZipException("Отсутствуют записи в ZIP-файле");
		}

		// The hook runs after all entries are read and before the sign block is stored in the
		// field.
		linkDocs(doc, obj, source.getOriginalFileName());

		setSignBlocData(legacySigns);

		return doc;

	}

	public void setSignBlocData(SignBlock legacySignsCopy) {
		this.legacySignsCopy = legacySignsCopy;
	}

	public SignBlock getSignBlocData() {
		return this.legacySignsCopy;
	}

	/**
	 * Copies the stream into dest and closes only the file stream; the caller still owns
	 * entryStream.
	 */
	public void unzip(InputStream entryStream, File dest) throws IOException {

		FileOutputStream fos = null;

		try {

			StreamPump.pumpStreams(entryStream, fos = new FileOutputStream(dest));

		} finally {

			if (fos != null) {
				fos.close();
			}

		}

	}

	/**
	 * Hook for linking the read document with related documents; does nothing by default.
	 */
	public void linkDocs(Doc doc, Object[] obj, String originalFileName)
			throws Exception {
	}

	public static void setFields(Doc doc, String fileName) {
		setFields(doc, fileName, new Date());
	}
	
	/**
	 * Sets nothing unless the content has both FILENAME and RECEIVEDDATE; the date is written as
	 * dd.MM.yyyy HH:mm, and MessageFormat with a single {0} passes that string through unchanged.
	 */
	public static void setFields(Doc doc, String fileName, Date date) {
		if ((doc.getContent().getFields().have(ATTR_FILENAME_FIELD))
				&& (doc.getContent().getFields().have(ATTR_RECEIVED_DATE_FIELD))) {
			doc
					.getContent()
					.getField(ATTR_FILENAME_FIELD)
					.setValue(fileName);
			doc.getContent().getField(ATTR_RECEIVED_DATE_FIELD).setValue(
					new MessageFormat("{0}").format(

					new Object[] { new SimpleDateFormat("dd.MM.yyyy HH:mm")
							.format(date) }));
		}
	}

	protected void createAttach(Doc doc, InputStream is, String fileName,
			String docAttachType) throws Exception {
		// The temp name uses only the last path segment of the entry, so an entry dir/a.xml gives
		// a name built from stat_ and a.xml.
		File attachFile = CFile.createTempFileName("stat_",
				new File(fileName).getName());

		FileOutputStream fos = new FileOutputStream(attachFile);
		try {
			pumpStreams(is, fos);
		} finally {
			fos.close();
		}
		
		DocAttach docAttach = createDocAttach(attachFile, fileName,
				docAttachType);
		
		String originalFileName = StatUtils.getOriginalFileName(fileName);
		
		// FileName is set again here with the full entry name, after createDocAttach.
		docAttach.getData().setTextParam("ReportName", getReportName(originalFileName));
		docAttach.getData().setTextParam("OriginalFileName", originalFileName);
		docAttach.getData().setTextParam(AttachParams.FileName,
				 fileName);
					
		DocAttachContent attaches = doc.getContent().getAttaches();

		attaches.addAttach(docAttach);
	}

	protected String getReportName(String originalFileName) throws Exception {
		FormAttrib formAttrib = new FormAttrib();
		// Falls back to a fixed label when the form code taken from the name is not registered.
		return formAttrib.isRegistredForms(ParseFileName
				.getCodeForm(originalFileName)) ? formAttrib
				.getFormName(ParseFileName.getCodeForm(originalFileName))
				: "Неизвестная форма";
	}

	/**
	 * Appends a signature to the sign block. Layout: 4-byte signature count,
	 * then for each signature its 4-byte size followed by its bytes.
	 */
	protected void createSignBlockData(SignBlock signBlock,
			BufferedInputStream is) throws Exception {

		// The whole block is rebuilt in this buffer and then replaces the block's data.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {

			byte[] buf = new byte[4];

			byte[] signBlockData = signBlock.getData();

			// With no data yet the block starts with count 1; otherwise the count in the first 4
			// bytes is raised by one in place and all old data is copied. Example: an empty block
			// plus a 100-byte signature gives 4+4+100 = 108 bytes; adding a 50-byte one sets the
			// count to 2 and grows the block to 162 bytes.
			if ((signBlockData == null) || (signBlockData.length <= 0)) {

				LittleEndian.intToBytes(buf, 0, 1);

				baos.write(buf);

			} else {

				int n = LittleEndian.intFromBytes(signBlockData, 0);

				n++;

				LittleEndian.intToBytes(buf, 0, n);

				System.arraycopy(buf, 0, signBlockData, 0, buf.length);

				baos.write(signBlockData);
			}

			// The size prefix is the byte count the stream reports available when that is above 1;
			// otherwise the whole signature is buffered first so its length can be written before
			// the bytes.
			int signFileSize = is.available();

			if (signFileSize > 1) {

				LittleEndian.intToBytes(buf, 0, signFileSize);

				baos.write(buf);

				pumpStreams(is, baos);

			} else {
				byte[] bytesSign = getBytesSign(is, buf, baos);

				ByteArrayInputStream bais = new ByteArrayInputStream(bytesSign);

				pumpStreams(bais, baos);
			}

			signBlock.setData(baos.toByteArray());

		} finally {
			baos.close();
		}

	}

	/**
	 * Reads the rest of the stream into memory, writes its length as a 4-byte little-endian prefix
	 * to baos and returns the bytes for the caller to append.
	 */
	private byte[] getBytesSign(BufferedInputStream is, byte[] buf,
			ByteArrayOutputStream baos) throws IOException {

		ByteArrayOutputStream baosSign = new ByteArrayOutputStream();

		pumpStreams(is, baosSign);

		byte[] bytesSign = baosSign.toByteArray();

		LittleEndian.intToBytes(buf, 0, bytesSign.length);

		baos.write(buf);

		baosSign.close();

		return bytesSign;
	}

	protected void pumpStreams(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		// Flushes the output even when copying fails, but closes neither stream; callers close
		// them.
		try {
			StreamPump.pumpStreams(inputStream, outputStream);
		} finally {
			outputStream.flush();
		}
	}

	protected DocAttach createDocAttach(File dataFile, String fileName,
			String docAttachType) throws Exception {
		// Builds the attach for the given type, records the entry name and points the attach at
		// the temp file holding the data.
		DocAttach docAttach = StatUtils.getDocAttach(docAttachType);

		docAttach.getData().setTextParam(AttachParams.FileName, fileName);

		docAttach.setDataFile(dataFile);
		docAttach.setRemoveSource(true);
		return docAttach;
	}

	/**
	 * Appends .sgn, e.g. report.xml becomes report.xml.sgn.
	 */
	protected String getFullSignFileName(String fileName) {
		return new StringBuilder(String.valueOf(fileName)).append(SIGN_FILE_EXTENSION)
				.toString();
	}

	protected void parseSignData(byte[] signData, ZipOutputStream zos,
			String fileName) throws IOException {

		// Walks the layout built by createSignBlockData, writing each signature as an entry named
		// fileName.sgn plus its 1-based position. Example: count 2 with sizes 100 and 50 gives
		// report.xml.sgn1 from bytes 8 to 107 and report.xml.sgn2 from bytes 112 to 161.
		int offs = 0;

		int n = LittleEndian.intFromBytes(signData, offs);

		offs += 4;

		StringBuffer signFileName = new StringBuffer(fileName.length());

		for (int i = 0; i < n; i++) {

			int signSize = LittleEndian.intFromBytes(signData, offs);

			offs += 4;

			signFileName.append(getFullSignFileName(fileName)).append(i + 1);

			BufferedInputStream is = new BufferedInputStream(
					new ByteArrayInputStream(signData, offs, signSize));

			try {

				writeEntry(is, zos, signSize, signFileName.toString());

			} finally {
				is.close();
			}

			// The name buffer is cleared so each entry gets exactly one suffix.
			signFileName.setLength(0);

			offs += signSize;
		}

	}

	protected ZipEntry writeEntry(BufferedInputStream is,
			ZipOutputStream zipout, long len, String fileName)
			throws IOException {
		ZipEntry ze = new ZipEntry(fileName);
		// The declared size is set before the entry starts, and the entry is closed even when
		// copying fails.
		ze.setSize(len);
		try {
			zipout.putNextEntry(ze);

			StreamPump.pumpStreams(is, zipout);
		} finally {
			zipout.closeEntry();
		}
		// Returned so writeDoc can compare certificate entry names against it later.
		return ze;
	}

	public String getDocDest(Doc doc) throws SQLException {

		// Only the first destination counts; with none, an empty name is returned.
		List docDestList = doc.getDestinations();

		if (!docDestList.isEmpty()) {

			DocDestination docDest = (DocDestination) docDestList.get(0);

			return docDest.getTargetOrg().getSystemName();

		}

		return "";
	}

	public void writeDoc(OutputStream os, Doc doc, Org correspondent)
			throws Exception {

		DocAttachContent attaches = doc.getContent().getAttaches();

		boolean debug = StatUtils.isDebug;

		File tmpFile = null;

		// In debug mode a path under TMP and the destination's system name is derived here, and
		// the file at that path is copied to TMP/outFile.zip once the archive is closed.
		if (debug) {
			tmpFile = new File(new STATAttachFileName().createFileName(
					new File("TMP", getDocDest(doc)), doc).getPath());
		}

		ZipOutputStream zos = new ZipOutputStream(os);

		zos.setMethod(ZipOutputStream.DEFLATED);

		zos.setLevel(Deflater.BEST_COMPRESSION);

		try {

			String fileName = null;

			List zipEntryList = new ArrayList();

			for (Iterator iterator = attaches.iterator(); iterator.hasNext();) {

				DocAttach docAttach = (DocAttach) iterator.next();

				BufferedInputStream is = new BufferedInputStream(
						new FileInputStream(StatUtils
								.getAttachDataFile(docAttach)));

				String fName = docAttach.getData().getTextParam(
								AttachParams.FileName);

				ZipEntry ze;

				try {

					// Each attach is stored under its FileName parameter, with the size its file
					// stream reports available.
					ze = writeEntry(is, zos, is.available(), fName);

				} finally {
					is.close();
				}

				// Attaches whose name contains .cer are remembered, so a signer certificate with
				// the same entry name is not written twice.
				if (fName.toLowerCase().indexOf(FILE_CERT_EXTENTION) != -1) {
					zipEntryList.add(ze);
				}

				// The first attach that STATDocProperty marks as signed for the OUTPUT direction
				// supplies the base name of the .sgn entries.
				if (fileName == null) {
					boolean isSign = STATDocProperty
							.getIsSignByAttachTypeFileNameDocType(docAttach
									.getAttachType().getSystemName(), fName,
									doc.getType().getSystemName(), STATDocProperty.OUTPUT);
					if (isSign) {
						fileName = fName;
					}

				}

			}

			// Thrown inside the try, so the ZIP stream is still finished and closed.
			if (fileName == null) {
				throw new Exception(
						"Ошибка при формировании пакета для клиента !");
			}

			SignBlock legacySigns = Session.getCoreManager()
					.getSignManager().getSignBlock(doc);

			byte[] data = legacySigns.getData();

			List signsInfo = Session.getCoreManager()
					.getSignManager().getSignInfo(
							legacySigns);

			BASE64Encoder encoder = new BASE64Encoder();

			int index = 1;

			for (Iterator iterator = signsInfo.iterator(); iterator.hasNext();) {
				SignInfo signInfo = (SignInfo) iterator.next();

				Certificate cert = signInfo.getSignKey().getCertificate();

				byte[] byteCert = cert.getEncoded();

				String certBase64 = StatUtils.getBase64Cert(encoder, byteCert);

				FingerPrints fp = new FingerPrints(ATTR_ALG, byteCert);

				String fpHex = delSpace(fp.toHexString());

				BufferedInputStream bais = new BufferedInputStream(
						new ByteArrayInputStream(certBase64.getBytes()));

				// The name is the fingerprint hex without spaces, then .cer, then the signer's
				// 1-based index, so the first signer's name ends in .cer1; the index grows even
				// when the entry is skipped below.
				String certFileName = new StringBuffer(fpHex).append(
						FILE_CERT_EXTENTION).append(index++).toString();

				try {

					// continue still runs the finally block, so the stream is closed.
					if (isExistEntry(zipEntryList, certFileName))
						continue;

					writeEntry(bais, zos, bais.available(), certFileName);

				} finally {
					bais.close();
				}
			}

			// Signatures are written last, named after the signed attach.
			parseSignData(data, zos, fileName);

		} finally {

			// finish writes the ZIP central directory; close also closes the caller's stream os.
			zos.finish();

			zos.close();
		}

		if (debug) {
			CFile.copyFile(tmpFile, new File("TMP/outFile.zip"));
		}
	}

	protected String delSpace(String value) {

		StringBuffer sb = new StringBuffer(value.length());

		for (int i = 0; i < value.length(); i++) {

			// Drops only the space character, code 32; tabs and other whitespace stay, so AB CD
			// becomes ABCD.
			char val = value.substring(i, i + 1).toCharArray()[0];

			if (val == 32)
				continue;

			sb.append(val);

		}

		return sb.toString();

	}

	protected boolean isExistEntry(List<ZipEntry> zipEntryList,
			String certFileName) {

		for (ZipEntry ze : zipEntryList) {
			// Names match ignoring case, so ABC.cer1 and abc.CER1 count as the same entry.
			if (ze.getName().equalsIgnoreCase(certFileName)) {
				return true;
			}
		}
		return false;
	}

	public void createAnswerDoc(Doc doc, Object[] prop, String originalFileName, SignBlock legacySigns)
			throws Exception {
		// Reply building is left entirely to STATCreateAnswerDoc.
		STATCreateAnswerDoc createAnswDoc = new STATCreateAnswerDoc(doc, prop, originalFileName, legacySigns);
		createAnswDoc.execute();
	}

	public File createFileName(File dir, Doc doc) throws Exception {

		DocAttachContent attaches = doc.getContent().getAttaches();

		DocAttach docAttach = null;

		// Every attach is checked and the last one marked as signed is kept, whereas writeDoc
		// takes the first.
		for (Iterator iterator = attaches.iterator(); iterator.hasNext();) {

			DocAttach docAtt = (DocAttach) iterator.next();

			String fName = docAtt.getData().getTextParam(AttachParams.FileName);

			boolean isSign = STATDocProperty
					.getIsSignByAttachTypeFileNameDocType(docAtt.getAttachType()
							.getSystemName(), fName, doc.getType()
							.getSystemName(), STATDocProperty.OUTPUT);

			if (isSign) {
				docAttach = docAtt;
			}

		}

		if (docAttach == null)
			throw new Exception("Ошибка получения имени файла аттача !!!");

		String fileName = docAttach.getData().getTextParam(
				AttachParams.FileName);

		File file = new File(dir, fileName);

		// Rejects names whose canonical path leaves dir, e.g. ../x.zip; with a null dir the name
		// is used as a relative path and this check is skipped.
		if (dir != null
				&& !file.getCanonicalFile().toPath().startsWith(
						dir.getCanonicalFile().toPath())) {
			throw new Exception(new StringBuilder(
					"Недопустимое имя файла аттача: ").append(fileName)
					.toString());
		}

		return file;

	}

}
