/*
 * Base class for backup tasks whose data comes from database rows rather than files. realExecute
 * selects the rows in a date range using getSelectQuery and getDatabaseObject. It streams them
 * through a subclass-supplied SAX reader into a temporary XML file and zips that file into the
 * destination. When deletion is on, it then removes the selected rows inside one transaction.
 * Subclasses supply the query, the row mapping, the XML reader, the doctype ids and the per-row
 * delete; the shared DBMS is taken from the session's core manager at construction.
 */
package ru.priretec.backup.task;

import com.priretec.courier.app.Session;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.XMLReader;

import ru.priretec.backup.utils.Zip;

public abstract class AbstractDatabaseTask<T> extends AbstractFileTask {
	
	protected static final String RESULT_NODATATORESTORE = "    Нет событий для восстановления!";
	
	protected DBMS db;
	
	public AbstractDatabaseTask(String homeDir) {
		super(homeDir);
		this.db = Session.getCoreManager().getDBMS();
		// checkParams rejects a null source, so an empty string is set because database tasks have
		// no source directory.
		setSource("");
	}

	@Override
	protected boolean realExecute(IProgressIndicator ip, File dest) throws Exception {
		countSaved = 0;
		countDeleted = 0;
		ip.setProcessedInfo("Отбор данных из базы...");
		List<T> dataList = getDataList();
		// When there are no rows, nothing is written and countSaved stays 0, so
		// getResultsDescription reports the no-data message.
		if (dataList.size() == 0) {
			ip.setProcessedInfo("Нет данных!");
			return false;
		}
		ip.setProcessedInfo("Запись в файл...");
		writeData(ip, dest, dataList);
		// Set only after writeData succeeds, so a failed write leaves the count at 0.
		countSaved = dataList.size();
		if (isDeleteData()) {
			ip.setProcessedInfo("Удаление данных...");
			// Rows are deleted only after the archive is written, so a write failure leaves them
			// in the database.
			deleteDataList(dataList);
		}
		return true;
	}
	
	/** Writes the rows to the archive dest. */
	protected void writeData(IProgressIndicator ip, File dest, List<T> dataList) throws Exception {
		XMLReader driver = getXMLReader(dataList.iterator());
		// The XML is built in a temporary file first and then zipped into dest.
		File xml = File.createTempFile(getTempFileName(), ".xml");
		OutputStream os = new FileOutputStream(xml);
		try {
			SAXTools.save(driver, os, "UTF-8", getDocPublic(), getDocSystem());
		} finally {
			os.close();
		}
		List<File> list = new ArrayList<File>(1);
		list.add(xml);
		Zip zip = new Zip(xml.getParentFile(), dest, list);
		try {
			zip.execute(ip);
		} finally {
			// The temporary XML is removed whether or not zipping succeeds.
			xml.delete();
		}
	}
	
	@Override
	protected boolean isProcessDirectory() {
		return false;
	}
	
	protected List<T> getDataList() throws Exception {
		// The connection stays locked for the whole select and is released in finally, even when
		// mapping a row throws.
		db.lockConnection();
		List<T> list = new ArrayList<T>();
		try {
			PreparedStatement stmt = db.prepareStatement(getSelectQuery());
			try {
				prepareStatement(1, stmt);
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						list.add(getDatabaseObject(rs));
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return list;
	}
	
	/**
	 * Binds the begin and end timestamps starting at index and returns the next free index, so
	 * overrides can bind more parameters; for example, index 1 fills parameters 1 and 2 and
	 * returns 3.
	 */
	protected int prepareStatement(int index, PreparedStatement stmt) throws Exception {
		int result = index;
		stmt.setTimestamp(result++, new Timestamp(getBeginDate().getTime()));
		Calendar cal = Calendar.getInstance();
		cal.setTime(getEndDate());
		// The upper bound is midnight at the start of the day after the end date.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		stmt.setTimestamp(result++, new Timestamp(cal.getTimeInMillis()));
		return result;
	}
	
	protected void deleteDataList(List<T> dataList) throws Exception {
		// All deletes share one transaction and are committed only when every deleteObject call
		// succeeds; countDeleted is updated only after that commit.
		db.openTransaction();
		try {
			Iterator<T> it = dataList.iterator(); 
			while (it.hasNext()) {
				deleteObject(it.next());
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
		countDeleted = dataList.size();		
	}
	
	protected abstract String getSelectQuery();
	
	protected abstract void deleteObject(T obj) throws Exception;
	
	protected abstract String getDocPublic();

	protected abstract String getDocSystem();
	
	protected abstract String getTempFileName();
	
	protected abstract XMLReader getXMLReader(Iterator<T> it);

	protected abstract T getDatabaseObject(ResultSet rs) throws Exception;

};
