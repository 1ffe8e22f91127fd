/*
 * Contract that each storage backend implements for one AttachStore record: write, read, delete,
 * check, create and measure its data. The DBMS is passed in for backends that need the database.
 * AttachStoreProvider picks one implementation per record from its anchor.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.util.DBMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public interface IAttachReposiorySpi {
	
	/**
	 * The returned count is passed back unchanged by AttachStoreProvider.writeData.
	 */
	public long writeDataToReposiory(DBMS dbms, AttachStore attachStore,
			InputStream data, int length) throws SQLException, IOException;

	public long readDataFromReposiory(DBMS dbms, AttachStore attachStore,
			OutputStream dataStream) throws SQLException, IOException;

	/**
	 * Unlike the other operations it takes no DBMS, so the provider's delete paths call it inside
	 * their transaction without passing the connection.
	 */
	public void deleteDataFromRepository(AttachStore attachStore)
			throws IOException;

	public boolean haveData(DBMS dbms, AttachStore attachStore)
			throws SQLException, IOException;

	public boolean createData(DBMS dbms, AttachStore attachStore)
			throws SQLException, IOException;

	/**
	 * возвращает размер данных вложения в хранилище
	 * @param dbms
	 * @param attachStore
	 * @return размер данных
	 */
	public long getDataLength(DBMS dbms, AttachStore attachStore);

}
