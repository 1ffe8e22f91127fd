/*
 * Loads the documents for the given IDs and writes five XML files into a new temporary directory:
 * documents, extended parameters, destinations, send packets and receive packets. Send packets are
 * looked up through the destinations, so the destination list is loaded once before any file is
 * written and is then reused. The files are zipped into dest, and the temporary files and
 * directory are removed even if a step fails. Selection, deletion and the result texts come
 * through the AbstractDatabaseTask hooks further down.
 */
package ru.priretec.backup.task.backup;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.grouping.DocIdListIterator;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.XMLReader;

import ru.priretec.backup.task.AbstractDatabaseTask;
import ru.priretec.backup.utils.DestinationHolder;
import ru.priretec.backup.utils.ExtendedDocParametersHolder;
import ru.priretec.backup.utils.QueryHolder;
import ru.priretec.backup.utils.ReceivePacketHolder;
import ru.priretec.backup.utils.SendPacketHolder;
import ru.priretec.backup.utils.Zip;
import ru.priretec.backup.xml.DataSAXDriver;
import ru.priretec.backup.xml.MultiDocBackUpSAXDriver;

/**
 * Класс фоновой задачи для сохранения документов периода (по дате архивирования) вместе с их
 * параметрами, адресами доставки и пакетами. Архив содержит файл документов и по файлу на
 * каждый вид параметров; его читает DocumentsAndParametersReader при восстановлении.
 */
public class DocumentsBackUpTask extends AbstractDatabaseTask<Integer> {

	private static final String RESULT_SAVED = "    Сохранено документов: ";
	private static final String RESULT_NODATA = "    Нет документов для сохранения!";
	private static final String RESULT_DELETEDATA = "    Удалено документов: ";

	public DocumentsBackUpTask() {
		super("Documents");
	}

	@Override
	protected void writeData(IProgressIndicator ip, File dest, List<Integer> idList) throws Exception {
		List<Doc> docs = new ArrayList<Doc>(idList.size());
		DocIdListIterator it = new DocIdListIterator(db, idList, true, false);
		while (it.hasNext()) {
			docs.add(it.next());
		}
		List<DestinationHolder> destinations = DestinationHolder.getDestinationListByDocIDs(db, idList);
		// createTempFile reserves a unique name as a file; deleting it and calling mkdirs turns
		// that name into an empty directory.
		File dir = File.createTempFile(getTempFileName(), "");
		dir.delete();
		dir.mkdirs();
		// Only the files actually written are added, so the finally block removes just those; the
		// capacity of 5 matches the five writes.
		List<File> files = new ArrayList<File>(5);
		try {
			// The document file uses its own public and system identifiers, while the four data
			// files share getDocPublic and getDocSystem.
			files.add(write(dir, getTempFileName(), new MultiDocBackUpSAXDriver(docs.iterator()),
					"Priretec Courier", "couriermulti.dtd"));
			files.add(write(dir, "ExtendedDocumentParameters", new DataSAXDriver(
					ExtendedDocParametersHolder.getParametersListByDocIDs(db, idList).iterator(),
					ExtendedDocParametersHolder.class.getName()), getDocPublic(), getDocSystem()));
			files.add(write(dir, "Destinations", new DataSAXDriver(destinations.iterator(),
					DestinationHolder.class.getName()), getDocPublic(), getDocSystem()));
			files.add(write(dir, "SendPackets", new DataSAXDriver(
					SendPacketHolder.getSendPacketsListByDestinations(db, destinations).iterator(),
					SendPacketHolder.class.getName()), getDocPublic(), getDocSystem()));
			files.add(write(dir, "ReceivePackets", new DataSAXDriver(
					ReceivePacketHolder.getReceivePacketsListByDocIDs(db, idList).iterator(),
					ReceivePacketHolder.class.getName()), getDocPublic(), getDocSystem()));
			// Zip runs inside the try, so a failed archive still leaves no temporary files behind.
			new Zip(dir, dest, files).execute(ip);
		} finally {
			for (File file : files) {
				file.delete();
			}
			// Deleting a directory works only once it is empty, so this follows the file loop.
			dir.delete();
		}
	}

	/**
	 * Writes name.xml into dir from the SAX driver in UTF-8 with the given DTD identifiers and
	 * returns the file; the stream is closed even when saving throws.
	 */
	private File write(File dir, String name, XMLReader driver, String docPublic, String docSystem)
			throws Exception {
		File file = new File(dir, name + ".xml");
		OutputStream os = new FileOutputStream(file);
		try {
			SAXTools.save(driver, os, "UTF-8", docPublic, docSystem);
		} finally {
			os.close();
		}
		return file;
	}

	/**
	 * The select text is looked up by key in QueryHolder.
	 */
	protected String getSelectQuery() {
		return QueryHolder.getQuery("DocumentsBackUpTask.getList");
	}

	protected void deleteObject(Integer docID) throws Exception {
		// Loads the single document with the same iterator that writeData uses, but with flags
		// false, false where writeData passes true, false, then deletes it through
		// DocumentFactory.
		Doc doc = new DocIdListIterator(db, java.util.Collections.singletonList(docID), false, false).next();
		DocumentFactory.getInstance().deleteDocument(doc, false);
	}

	protected Integer getDatabaseObject(ResultSet rs) throws Exception {
		// Each row's first column is taken as a document ID.
		return new Integer(rs.getInt(1));
	}

	protected XMLReader getXMLReader(Iterator<Integer> it) {
		return null;
	}

	protected String getTempFileName() {
		return "Documents";
	}

	protected String getDocPublic() {
		return "Priretec Documents BackUp";
	}

	protected String getDocSystem() {
		return "backUpData.dtd";
	}

	public String toString() {
		return "Документы";
	}

	protected String getSavedDescription() {
		return RESULT_SAVED;
	}

	protected String getDeletedDescription() {
		return RESULT_DELETEDATA;
	}

	protected String getNoDataDescription() {
		return RESULT_NODATA;
	}
}
