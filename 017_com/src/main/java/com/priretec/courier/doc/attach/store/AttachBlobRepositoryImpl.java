/*
 * Stores attachment content in a binary database column, using named prepared statements
 * registered for the AttachStore class. A write binds the length, the stream and the store id,
 * then commits at once. A read takes the first matching row and passes its stream to
 * RepositoryTools, which copies it to the caller's output. The data length comes from the store
 * record, not from the database.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.manager.provider.Provider;
import com.priretec.util.DBMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class AttachBlobRepositoryImpl extends Provider
        implements IAttachReposiorySpi {

    private final RepositoryTools repositoryTools;

    public AttachBlobRepositoryImpl(final RepositoryTools repositoryTools) {
        super();
        this.repositoryTools = repositoryTools;
    }

    @Override
    public long writeDataToReposiory(final DBMS dbms, final AttachStore attachStore, final InputStream inputStream, final int length) throws SQLException, IOException {
        // The "writeData" statement fixes the parameter order: 1 is the length, 2 the content and
        // 3 the store id.
        final PreparedStatement stmt = getFactory().getStatement(dbms, AttachStore.class, "writeData");
        try {
            stmt.setInt(1, length);
            stmt.setBinaryStream(2, inputStream, length);
            stmt.setInt(3, attachStore.getDBID());
            stmt.executeUpdate();
            // Commits on the caller's DBMS directly after the single update.
            dbms.commitTransaction();
        } finally {
            stmt.close();
        }
        // Returns the requested length, not a count of the bytes the driver actually consumed from
        // the stream.
        return length;
    }

    @Override
    public long readDataFromReposiory(final DBMS dbms, final AttachStore attachStore, final OutputStream os) throws SQLException, IOException {
        long result = 0;
        final PreparedStatement stmt = getFactory().getStatement(dbms, AttachStore.class, "readData");
        try {
            stmt.setInt(1, attachStore.getDBID());
            final ResultSet rs = stmt.executeQuery();
            try {
                // Only the first row is used; with no row, or a null content column, the result
                // stays 0.
                if (rs.next()) {
                    final int length = rs.getInt(1);
                    final InputStream is = rs.getBinaryStream(2);
                    if (!rs.wasNull())
                        result = repositoryTools.readDataFromRepository(attachStore, os, is, length);
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return result;
    }

    @Override
    public void deleteDataFromRepository(final AttachStore attachStore) throws IOException {
    }

    @Override
    public boolean haveData(final DBMS dbms, final AttachStore attachStore) throws SQLException, IOException {
        boolean result = false;
        // A store record that does not exist yet is reported as having no data, without running a
        // query.
        if (attachStore.isExist()) {
            final PreparedStatement stmt = getFactory().getStatement(dbms, AttachStore.class, "haveData");
            try {
                stmt.setInt(1, attachStore.getDBID());
                final ResultSet rs = stmt.executeQuery();
                try {
                    // Any returned row counts as data being present.
                    result = rs.next();
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        }
        return result;
    }

    @Override
    public boolean createData(final DBMS dbms, final AttachStore attachStore) throws SQLException, IOException {
        // A database column needs nothing prepared, so creation always reports success.
        return true;
    }

    @Override
    public long getDataLength(final DBMS dbms, final AttachStore attachStore) {
        return attachStore.getFileLength();
    }
}
