/*
 * Builds a ZIP reply packet that reports an error in a received packet. execute pulls
 * packageDescription.xml out of the received archive into a temporary file and writes the message
 * to a second temporary file as error XML through a SAX driver. It zips each of these into a
 * document of a new PFRPacketOut. createZip then works out the sender system name, sets the sender
 * and correspondent, and writes every document plus a freshly generated packageDescription.xml
 * into a temporary output file. The two temporary input files are deleted in any case; the caller
 * owns the returned output file.
 */
package com.priretec.courier.util;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.exchange.PFRFileFormatMain190R;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorSAXDriver;
import com.priretec.courier.util.udc.UDCUtil;
import com.priretec.util.CFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.Files;
import ru.priretec.core.Zip;
import ru.priretec.core.xml.Sax;

/**
 * класс позволяет создавать пакет сообщения об ошибке по переданному файлу основного пакета
 */
public class CreateErrorPacket extends PFRFileFormatMain190R {

	/** Атрибут, соответствующий имени файла сообщения об ошибке */
	private static final String ATTR_ANSWER_FILE_NAME = "error.xml";

	/** Тэг соответствующий основным данным ошибки */
	private static final String TAG_EROR = "описаниеОшибки";

	/**
	 * Passed as both the third and the fourth PFRSender constructor arguments.
	 */
	private static final String ATTR_PROVIDER_TYPE = "Провайдер";

	/**
	 * Метод, создающий файл пакета отвечающего за обработку ошибки в файле переданного файле
	 * 
	 * @param errorPacket
	 *            - файл, содержащий ошибку
	 * @param message
	 *            - текст сообщения об ошибке
	 * @param from
	 *            - обозначение, которое будет в XML назначение пакета (С кем коремпондент)
	 * @param sos_systemName
	 *            - сос UDC из пакета/письма
	 * @return файл пакета, отвечающего за обработку ошибки
	 */
	public File execute(File errorPacket, String message, String from, String sos_systemName) throws Exception {
		// Declared before the try so the finally block can delete the temporary files and close
		// the stream, whichever step failed.
		File outFile = null;
		File descTmpFile = null; // файл, который является прикреплением описание пакета
		File errorFile = null; // файл, содержащий описание ошибки
		FileOutputStream fos = null;

		// основной внутрений пакет (ответ об ощибке)
		PFRPacketOut pfrPacket = new PFRPacketOut("Крипто-Про", "ОшибкаОбработкиПакета", "уведомлениеОбОшибке");
		// The packet id comes from UUIDString and is separate from the ids of its two documents.
		pfrPacket.setDocId(UUIDString.getID());
		try {
			// составляющая пакета (описание исходной сылаемого пакета)
			try {
				// getDescFile throws when the received archive has no packageDescription.xml
				// entry; the error is wrapped here with the cause kept.
				descTmpFile = getDescFile(errorPacket);
				PFRDocumentOut descriptionDoc = new PFRDocumentOut();
				String uuid = UUIDString.getID();

				descriptionDoc.setContentType("xml");
				// The file name is the document uuid plus ".bin", and the original name is set to
				// the same value. zipFile gets that name, and the zipped bytes become the content,
				// which is why the document is flagged zipped and not crypted.
				descriptionDoc.setFileName(uuid + ".bin");
				descriptionDoc.setOriginalFileName(descriptionDoc.getFileName());
				descriptionDoc.setId(uuid);
				descriptionDoc.setType("описаниеОшибочногоПакета");
				descriptionDoc.setZipped(true);
				descriptionDoc.setCrypted(false);
				descriptionDoc.setContent(Files.read(zipFile(descTmpFile, descriptionDoc.getOriginalFileName())));

				pfrPacket.addDocument(descriptionDoc);
			} catch (Exception ex) {
				throw new Exception("Ошибка получения дискриптора основного пакета", ex);
			}

			try { // составление сообщения об ошибке
				// Built the same way as the description document, but typed with TAG_EROR and
				// holding the XML written from message.
				errorFile = getErrorFile(message);
				PFRDocumentOut errorDoc = new PFRDocumentOut();
				String uuidError = UUIDString.getID();

				errorDoc.setContentType("xml");
				errorDoc.setFileName(uuidError + ".bin");
				errorDoc.setOriginalFileName(errorDoc.getFileName());
				errorDoc.setId(uuidError);
				errorDoc.setType(TAG_EROR);
				errorDoc.setZipped(true);
				errorDoc.setCrypted(false);
				errorDoc.setContent(Files.read(zipFile(errorFile, errorDoc.getOriginalFileName())));

				pfrPacket.addDocument(errorDoc);
			} catch (Exception ex) {
				throw new Exception("Ошибка создания сообщения об ошибке", ex);
			}

			// Created only after both documents are built, so a failure in either block leaves no
			// output file behind.
			outFile = Files.createTempFile("errorPacket");
			fos = new FileOutputStream(outFile);
			// createZip closes its ZipOutputStream, which also closes fos; the close in finally
			// then runs on a stream that is already closed.
			createZip(fos, pfrPacket, from, sos_systemName);
		} finally {
			// The temporary input files are always removed; outFile is not, because it is the
			// result.
			if (descTmpFile != null && descTmpFile.exists()) descTmpFile.delete();
			if (errorFile != null && errorFile.exists()) errorFile.delete();

			if (fos != null) fos.close();
		}
		return outFile;
	}

	/**
	 * Метод создания ZIP архива
	 * 
	 * @throws Exception
	 */
	protected void createZip(OutputStream os, PFRPacketOut pfrPacket, String from, String sos) throws Exception {
		// sos is used as is only when it exactly matches a UDCSystemName constant, for example
		// "UDC". Anything else, such as "udc" or an empty string, falls back to the current
		// organisation's UDC correspondent.
		String systemName;
		if (UDCUtil.isUDC(sos)) {
			systemName = sos;
		} else {
			ExternalOrg externalOrg = UDCUtil.getCorrespondentUDCByLocalOrg();
			if (externalOrg == null) {
				// Thrown when the current organisation has no external org whose system name is a
				// UDCSystemName constant.
				throw new Exception("Ошибка определения СОС! Возможно неправильные настройки или СОС не зарегистрирован!");
			}
			systemName = externalOrg.getSystemName();
		}

		PFRSender pfrSender = new PFRSender(systemName, "Priretec", ATTR_PROVIDER_TYPE, ATTR_PROVIDER_TYPE);
		PFRCorrespondent pfrCorrespondent = new PFRCorrespondent(from, "АбонентСЭД");

		pfrPacket.setSender(pfrSender);
		pfrPacket.setCorrespondent(pfrCorrespondent);
		// Wraps the caller's stream; closing it in finally closes that stream as well.
		ZipOutputStream zos = new ZipOutputStream(os);
		zos.setMethod(ZipOutputStream.DEFLATED);
		// Entries are deflated at the highest compression level.
		zos.setLevel(Deflater.BEST_COMPRESSION);

		try {
			List documents = pfrPacket.getDocuments();
			for (Object document : documents) {
				PFRDocumentOut pfrDoc = (PFRDocumentOut) document;
				// Entries are written in the packet's document order and named by each document's
				// file name, the uuid.bin names set in execute.
				Zip.write(zos, pfrDoc.getFileName(), pfrDoc.getContent());
			}
			// Generated after the sender and correspondent are set above, and written as the last
			// entry after all document entries.
			byte[] packageContent = getPackageDescriptionContent(pfrPacket);
			Zip.write(zos, "packageDescription.xml", packageContent);
		} catch (Exception ex) {
			throw new Exception("Ошибка создания ответного пакета", ex);
		} finally {
			zos.finish();
			zos.close();
		}
	}

	/**
	 * Метод возвращает файл с описанием ошибки.
	 */
	private File getErrorFile(String message) throws Exception {
		// ATTR_ANSWER_FILE_NAME is only used to name the temporary file; the SAX driver writes the
		// message into it.
		File answerFile = Files.createTempFile(ATTR_ANSWER_FILE_NAME);
		Sax.write(new PFRAnswerErrorSAXDriver(message), answerFile);
		return answerFile;
	}

	private File getDescFile(File errorPacket) throws Exception {
		File descFile = CFile.createTempFileName("packageDescription.xml", null);
		// The archive is closed in finally, including when the entry is missing and the method
		// throws.
		ZipFile zip = Zip.open(errorPacket);
		try {
			// Looked up by exact name at the archive root.
			ZipEntry zipEntryPackageDescription = zip.getEntry("packageDescription.xml");
			if (zipEntryPackageDescription == null) {
				throw new Exception("Принятый пакет имеет неправильный формат! Отсутствует файл packageDescription.xml");
			}
			Zip.unpackEntry(zip, zipEntryPackageDescription, descFile);
		} finally {
			zip.close();
		}
		return descFile;
	}

}
