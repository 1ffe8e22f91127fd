/*
 * A repository that stores nothing. Reads and writes move no bytes and report 0, no data is ever
 * present, the length is 0 and deletion does nothing.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.util.DBMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class AttachNoneRepositoryImpl implements IAttachReposiorySpi {
    @Override
    public void deleteDataFromRepository(AttachStore attachStore) throws IOException {

    }

    @Override
    public long readDataFromReposiory(DBMS dbms, AttachStore attachStore, OutputStream os) throws SQLException, IOException {
        return 0;
    }

    @Override
    public long writeDataToReposiory(DBMS dbms, AttachStore attachStore, InputStream os, int length) throws SQLException, IOException {
        return 0;
    }

    @Override
    public boolean haveData(DBMS dbms, AttachStore attachStore) throws SQLException, IOException {
        return false;
    }

    @Override
    public boolean createData(DBMS dbms, AttachStore attachStore) throws SQLException, IOException {
        // Creating storage always throws, so any save that needs storage here fails.
        throw new IOException("Нельзя создать объект в данном хранилище.");
    }

    @Override
    public long getDataLength(DBMS dbms, AttachStore attachStore) {
        return 0;
    }
}
