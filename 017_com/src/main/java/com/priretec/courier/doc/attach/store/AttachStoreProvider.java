/*
 * Persists AttachStore records through the inherited factory and sends their data operations to a
 * BLOB, file or no-op repository. The repository is chosen from the scheme of each record's anchor
 * URI. Writes and deletes put the record change and the repository change in one DBMS transaction,
 * reach the commit only after both finish, and close the transaction in finally. Reads lock the
 * connection instead. Several read paths first save a record that does not exist yet.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.manager.provider.Provider;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Провайдер вложений, имеющих хранилище
 *
 */
public class AttachStoreProvider extends Provider {

	private static final RepositoryTools REPOSITORY_TOOLS = new RepositoryTools();
	private static final AttachBlobRepositoryImpl BLOB_REPOSITORY = new AttachBlobRepositoryImpl(REPOSITORY_TOOLS);
	private static final AttachFileRepositoryImpl FILE_REPOSITORY = new AttachFileRepositoryImpl(REPOSITORY_TOOLS);
	private static final AttachNoneRepositoryImpl NONE_REPOSITORY = new AttachNoneRepositoryImpl();
    
	/**
	 * Caches the repository chosen for each record, with weakly held keys. The map is static and
	 * shared by all provider instances, so getReposiory synchronizes on it.
	 */
	private static final WeakHashMap<AttachStore, IAttachReposiorySpi> mapRepository = new WeakHashMap<AttachStore, IAttachReposiorySpi>();
	
	/**
	 * Найти список объектов AttachStore по идентификатору документа
	 * @param dbms ядро
	 * @param docId идентификатор документа, которому принадлежат вложения объектов AttachStore
	 * @return список найденных объектов
	 * @throws EDBException
	 */
	public List<AttachStore> findByDoc(DBMS dbms, int docId) throws EDBException {
		return getFactory().findDBMSObjectList(dbms, AttachStore.class, "AttachStore.findByDoc", true, new Object[]{docId});
	}
	
	/**
	 * Найти список объектов AttachStore по значению якоря
	 * @param dbms ядро
	 * @param anchor значение якоря объекта AttachStore
	 * @return список найденных объектов
	 * @throws EDBException
	 */
	public List<AttachStore> findByAnchor(DBMS dbms, String anchor) throws EDBException {
		return getFactory().findDBMSObjectList(dbms, AttachStore.class, "AttachStore.findByAnchor", true, new Object[]{anchor});
	}	

	/**
	 * Сохраняет в базе объект
	 * @param dbms ядро
	 * @param attachStore
	 * @throws SQLException
	 */
	public void save(DBMS dbms, AttachStore attachStore) throws SQLException {
		getFactory().save(dbms, attachStore);
	}
	
	/**
	 * Удалить объект из базы и удалить данные вложения
	 * @param dbms
	 * @param attachStore
	 * @throws SQLException
	 * @throws IOException 
	 */
	public void delete(DBMS dbms, AttachStore attachStore) throws SQLException, IOException {
		// The commit is reached only when both the row delete and the repository data delete
		// complete; an exception from either skips it before closeTransaction runs.
		dbms.openTransaction();
		try{
			getFactory().delete(dbms, attachStore);
			getReposiory(attachStore).deleteDataFromRepository(attachStore);
			dbms.commitTransaction();
    	}
		finally{
			dbms.closeTransaction();
		}
	}
	
	/**
	 * Удалить объекты из БД и удалить данные вложений по документу
	 * @param dbms ядро
	 * @param docId идентификатор документа, которому принадлежат вложения объектов AttachStore
	 * @throws SQLException
	 * @throws IOException
	 */
	public void deleteByDoc(DBMS dbms, int docId) throws SQLException, IOException {
		dbms.openTransaction();
		try {
			// The records are fetched before the bulk delete so they are still at hand for
			// removing each one's stored data afterwards.
			List<AttachStore> list = findByDoc(dbms, docId);
			PreparedStatement stmt = getFactory().getStatement(dbms, AttachStore.class, "deleteByDoc");
			try {
				stmt.setInt(1, docId);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
			for (AttachStore attachStore : list) {
				getReposiory(attachStore).deleteDataFromRepository(attachStore);
			}
			dbms.commitTransaction();
		} finally {
			dbms.closeTransaction();
		}
	}

	/**
	 * Результатом данного метода может быть всегда НЕ null
	 */
	private IAttachReposiorySpi getReposiory(AttachStore attachStore) throws IOException {
		// Resolution example: a "dbms" scheme picks the BLOB repository, and no scheme or "file"
		// picks the file repository. Any other scheme falls to the no-op repository. Every branch
		// assigns, so the result is never null. A malformed anchor throws IOException from
		// getUrlAnchor before anything is cached.
		synchronized (mapRepository) {
		IAttachReposiorySpi provider = mapRepository.get(attachStore);
		if (provider == null) {
			URI uriData = REPOSITORY_TOOLS.getUrlAnchor(attachStore);
			if (REPOSITORY_TOOLS.isBlobRepository(uriData)) {
				provider = BLOB_REPOSITORY;
			}
			else if (REPOSITORY_TOOLS.isFileRepository(uriData)) {
				provider = FILE_REPOSITORY;
			}
			else {
				provider = NONE_REPOSITORY;
			}
			mapRepository.put(attachStore, provider);
		}
		return provider;
		}
	}
	
	public long writeData(DBMS dbms, AttachStore attachStore, InputStream inputStream, int length)
			throws SQLException, IOException {
		long result = 0L;
		dbms.openTransaction();
		try {
			// The record is saved first when it is new or when its stored length differs from the
			// incoming one, so it carries the new length before the data is written.
			if (!attachStore.isExist() || attachStore.getFileLength() != length) {
				attachStore.setFileLength(length);
				save(dbms, attachStore);
			}
			result = getReposiory(attachStore).writeDataToReposiory(dbms, attachStore, inputStream, length);
			dbms.commitTransaction();
		}
		finally {
			dbms.closeTransaction();
		}
		return result;
	}

	public long readData(DBMS dbms, AttachStore attachStore, OutputStream outputStream)
			throws SQLException, IOException {
		long result = 0L;
		// A record not yet persisted is saved in its own short transaction before reading.
		if (!attachStore.isExist()) {
			dbms.openTransaction();
			try {
				save(dbms, attachStore);
				dbms.commitTransaction();
			}
			finally {
				dbms.closeTransaction();
			}
		}
		// The connection stays locked for the whole repository read and is released in finally,
		// even when the read throws.
		dbms.lockConnection();
		try {			
			result = getReposiory(attachStore).readDataFromReposiory(dbms, attachStore, outputStream);
		}
		finally {
			dbms.releaseConnection();
		}
		return result;
	}

	public void deleteData(DBMS dbms, AttachStore attachStore)
			throws SQLException, IOException {
		dbms.openTransaction();
		try {
			if (!attachStore.isExist()) {
				save(dbms, attachStore);
			}
			// The "removeData" statement is keyed by the record's DBID, so the record must exist
			// first. The commit sits after both the statement and the repository delete, so a
			// failure in either skips it.
			PreparedStatement stmt = getFactory().getStatement(dbms, AttachStore.class, "removeData");
			try {
				stmt.setInt(1, attachStore.getDBID());
				stmt.executeUpdate();
				getReposiory(attachStore).deleteDataFromRepository(attachStore);
				dbms.commitTransaction();
			}
			finally {
				stmt.close();
			}
		} finally {
			dbms.closeTransaction();
		}
	}
	
	public boolean haveData(DBMS dbms, AttachStore attachStore) throws SQLException, IOException {
		return getReposiory(attachStore).haveData(dbms, attachStore);
	}

	public boolean createData(DBMS dbms, AttachStore attachStore) throws SQLException, IOException {
		List<AttachStore> anchor = findByAnchor(dbms, attachStore.getAnchor());
		// Short-circuit: the repository is not asked to create anything when the anchor is already
		// taken. A false result lets the caller retry with another anchor; the record is saved
		// only on success.
		boolean result = anchor.isEmpty() && (getReposiory(attachStore).createData(dbms, attachStore));
		if (result) {
			save(dbms, attachStore);
		}
		return result;
	}

	/**
	 * если данных нет, вернет null - не исключение
	 */
	public File getDataFile(DBMS dbms, AttachStore attachStore)
			throws SQLException, IOException {
		File file = null;
    	// With no data the method returns null. A file repository hands back its own stored file;
    	// other repositories copy the data into a new temp file through readData.
    	if (haveData(dbms, attachStore)){
    		IAttachReposiorySpi reposiory = getReposiory(attachStore);
    		if (FILE_REPOSITORY.equals(reposiory)) {
				file = FILE_REPOSITORY.getFileFromRepository(attachStore);
			}
			else {
	    		file = File.createTempFile("copyAttach", ".copy");
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					readData(dbms, attachStore, outputStream);
				}
				finally {
					outputStream.close();
				}
			}
    	}
    	return file;
	}

	/**
	 * возвращает размер данных вложения по данным хранилища
	 */
	public long getDataLength(DBMS dbms, AttachStore attachStore)
			throws SQLException, IOException {
		// Same save-if-new and lock-around-read pattern as readData.
		if (!attachStore.isExist()) {
			dbms.openTransaction();
			try {
				save(dbms, attachStore);
				dbms.commitTransaction();
			}
			finally {
				dbms.closeTransaction();
			}
		}
		dbms.lockConnection();
		long result = 0L;
		try {
			result = getReposiory(attachStore).getDataLength(dbms, attachStore);
		}
		finally {
			dbms.releaseConnection();
		}
		return result;
	}

}
