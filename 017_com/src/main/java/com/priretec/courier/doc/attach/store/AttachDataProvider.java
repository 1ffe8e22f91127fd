/*
 * Loads and saves a document's attachments, together with their text parameters, and moves
 * attachment content into repositories. Reading runs one list query per document and one parameter
 * query per attachment, then resolves each attachment's type. Saving runs inside one transaction
 * in this order: fill in a missing file name, copy content from an external URI when it differs
 * from the current anchor, then write the attachment row and replace all its parameters. Deleting
 * removes every store record that shares the anchor, then the attachment row.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.manager.provider.Provider;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachDataProvider extends Provider {

    /**
     * These helpers are static, so one instance of each serves every AttachDataProvider.
     */
    private final static RepositoryTools REPOSITORY_TOOLS = new RepositoryTools();
    private final static AttachStoreProvider STORE_PROVIDER = new AttachStoreProvider();
    private final static ProxyRepository REPOSITORY = new ProxyRepository();

    public List<AttachData> read(final DBMS dbms, final Doc doc) throws Exception {
        final List<AttachData> result = new ArrayList<AttachData>();
        // The connection stays locked for the whole read so both statements run on it; the outer
        // finally releases it even when a query fails.
        dbms.lockConnection();
        try {
            final PreparedStatement stmtReadAttach = dbms.getStatement("AttachData.getAttachList");
            try {
                // The parameter statement is prepared once and rebound for each attachment row.
                final PreparedStatement stmtReadParams = dbms.getStatement("AttachData.getParams");
                try {
                    stmtReadAttach.setInt(1, doc.getDBID());
                    final ResultSet rs = stmtReadAttach.executeQuery();
                    try {
                        while (rs.next()) {
                            final int attachId = rs.getInt(1);
                            final String baseTypeName = rs.getString(2);
                            final String anchor = rs.getString(3);
                            final Map<String, String> attachParams = readParams(stmtReadParams, attachId);

                            // An unknown type aborts the whole read with the exception, so no
                            // partial list is returned.
                            final AttachData attachData = createAttachData(dbms, attachId, baseTypeName, anchor, attachParams);
                            attachData.setDocId(doc.getDBID());

                            result.add(attachData);
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    stmtReadParams.close();
                }
            } finally {
                stmtReadAttach.close();
            }
        } finally {
            dbms.releaseConnection();
        }

        return result;
    }

    private AttachData createAttachData(final DBMS dbms,
                                        final int attachId,
                                        final String baseTypeName,
                                        final String anchor,
                                        final Map<String, String> attachParams) throws EUnknownAttachType, Exception {
        // The extended type name is kept among the parameters under the Type key and is null when
        // absent.
        final String extTypeName = attachParams.get(AttachParams.Type.name());
        final AttachType attachType = findAttachType(baseTypeName, extTypeName);
        final AttachData attachData = new AttachData(attachType);
        attachData.setDb(dbms);
        attachData.setDBID(attachId);
        attachData.setAnchor(anchor);

        for (Map.Entry<String, String> entry : attachParams.entrySet())
            attachData.setTextParam(entry.getKey(), entry.getValue());
        return attachData;
    }

    private AttachType findAttachType(final String baseTypeName, final String extTypeName) throws EUnknownAttachType {
        final AttachBuilder attachBuilder = AttachBuilder.getInstance();

        AttachType attachType;
        try {
            // Tries the base and extended names together first. If that pair is unknown, it falls
            // back to the base type alone, and a failure there propagates to the caller.
            attachType = attachBuilder.findAttachType(baseTypeName, extTypeName);
        } catch (EUnknownAttachType ex) {
            attachType = attachBuilder.findAttachType(baseTypeName);
        }
        return attachType;
    }

    private Map<String, String> readParams(
            final PreparedStatement stmtReadParams,
            final int attachId) throws SQLException {
        final Map<String, String> result = new HashMap<String, String>();
        stmtReadParams.setInt(1, attachId);
        final ResultSet rs = stmtReadParams.executeQuery();
        try {
            while (rs.next()) {
                final String key = rs.getString(1);
                final String value = rs.getString(2);
                // A key repeated in the result set keeps its last value.
                result.put(key, value);
            }
        } finally {
            rs.close();
        }
        return result;
    }

    public void save(final DBMS dbms, final Doc doc, AttachData attach, final int indexList) throws SQLException, IOException {
        // Every step below shares one transaction; closeTransaction runs in finally whether or not
        // commit was reached.
        dbms.openTransaction();
        try {
            attach.setDocId(doc.getDBID());

            // This must run before the content is moved, because saveAttachStore clears the
            // external URI that the name is derived from.
            autoFillParameterFileName(attach);
            attach.beforeSaveData();

            boolean haveExternalData = !REPOSITORY_TOOLS.isEmptyData(attach.getUriExternalData());
            //если ссылка не изменилась, то сохранение не производим
            if (haveExternalData) {
                String externalURI = attach.getUriExternalData().toString();
                String anchor = attach.getAnchor();
                if (anchor != null && externalURI.equals(anchor)) {
                    //данные не передаются
                    attach.setUriExternalData(null);
                    haveExternalData = false;
                } else
                    saveAttachStore(dbms, doc, attach);
            }
            // в любом случае удаляем все параметры ...
            if (attach.isExists())
                removeParams(dbms, attach);
            // ... и сохраняем их
            saveAttachData(dbms, doc, attach, indexList);
            // This must follow saveAttachData, because a new attachment only gets its id there and
            // the parameter rows are keyed by that id.
            saveParams(dbms, attach);

            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * If file name not exists then try get it from uri
     *
     * @param attach the {@link AttachData}
     */
    private void autoFillParameterFileName(final AttachData attach) {
        // Example: an empty name with external path "/home/u/report.pdf" gives "report.pdf".
        // Backslashes are normalised first, so Windows-style separators also split. A path whose
        // only slash is at position 0, such as "/report.pdf", is kept whole.
        String fileName = REPOSITORY_TOOLS.getParameterFileName(attach);
        if (fileName == null || fileName.isEmpty()) {
            URI externalData = attach.getUriExternalData();
            if (!REPOSITORY_TOOLS.isEmptyData(externalData)) {
                String path = externalData.getPath().replace('\\', '/');
                int lastSlashIndex = path.lastIndexOf('/');
                fileName = (lastSlashIndex > 0) ? path.substring(lastSlashIndex + 1) : path;
                REPOSITORY_TOOLS.setParameterFileName(attach, fileName);
            }
        }
    }

    private void saveAttachData(DBMS dbms, Doc doc, final AttachData attach, int indexList) throws SQLException {
        String queryName;
        if (!attach.isExists()) {
            // A new id is drawn from the "AttachID" counter, and the DBMS is attached so later
            // calls on this attachment use this connection.
            final int id = DBCounterFactory.getInstance().getNextValue(dbms, "AttachID");
            attach.setDBID(id);
            attach.setDb(dbms);
            queryName = "AttachData.insert";
        } else
            queryName = "AttachData.update";

        final PreparedStatement stmt = dbms.getStatement(queryName);
        try {
            fillStatementParameters(stmt, doc, attach, indexList);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    private void fillStatementParameters(final PreparedStatement stmt, Doc doc, final AttachData attach, int indexList) throws SQLException {
        // Insert and update share this binding, so both named statements must take document id,
        // list index, type id, anchor and attachment id as parameters 1 to 5.
        stmt.setInt(1, doc.getDBID());
        stmt.setInt(2, indexList);
        stmt.setInt(3, attach.getType().getDBID());
        final String anchor = attach.getAnchor();
        if (anchor != null)
            stmt.setString(4, anchor);
        else
            stmt.setNull(4, Types.CHAR);
        stmt.setInt(5, attach.getDBID());
    }

    private void saveParams(final DBMS dbms, final AttachData attach) throws SQLException {
        final PreparedStatement stmt = dbms.getStatement("AttachData.addParams");
        try {
            // The attachment id is bound once; only the name and value are rebound for each
            // parameter row.
            stmt.setInt(1, attach.getDBID());
            for (final AttachParam param : attach.getParams().keySet()) {
                String value;
                try {
                    value = attach.getTextParam(param);
                } catch (final Exception ex) {
                    // Wrapping the failure keeps it within the declared SQLException, so save
                    // aborts before it commits.
                    throw new SQLException("Ошибка сохранения параметров вложения!", ex);
                }
                stmt.setString(2, param.getSystemName());
                stmt.setString(3, value);
                stmt.executeUpdate();
            }
        } finally {
            stmt.close();
        }
    }

    private void removeParams(final DBMS dbms, final AttachData attach) throws SQLException {
        final PreparedStatement stmt = dbms.getStatement("AttachData.deleteParams");
        try {
            stmt.setInt(1, attach.getDBID());
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    private void saveAttachStore(DBMS dbms, Doc doc, final AttachData attach) throws SQLException, IOException {
        // A new attachment, or one without a connection, is bound to the current DBMS so that
        // repository calls use this transaction's connection.
        if (!attach.isExists() || attach.getDBMS() == null)
            attach.setDb(dbms);

        // Target storage is prepared first if the repository reports no data for this attachment.
        if (!REPOSITORY.haveData(attach))
            REPOSITORY.createData(doc, attach);

        URI uriExternalData = attach.getUriExternalData();
        String anchor = uriExternalData.toString();
        // The external URI is matched against existing store anchors to decide where the content
        // comes from. No match means a plain external file, one match means another attachment's
        // stored content, and more than one match is rejected.
        final List<AttachStore> list = STORE_PROVIDER.findByAnchor(dbms, anchor);
        File file = null;
        boolean removeFile = false;
        if (list.isEmpty()) {
            // внешняя ссылка... данные в файле
            file = REPOSITORY_TOOLS.getFile(uriExternalData);
            if (file == null || !file.exists() || !file.isFile())
                throw new FileNotFoundException("Файл не найден: " + anchor);
            // The source file is deleted after copying only when the attachment asks for that.
            removeFile = attach.isRemoveSource();
        } else if (list.size() == 1) {
            //сам на себя
            boolean equalsAnchor = anchor.equals(attach.getAnchor());
            // When the single match is this attachment's own anchor, file stays null and nothing
            // is copied.
            if (!equalsAnchor) {
                //ссылаемся на другое вложение. Данные будут скопированы из существующих вложений.
                final AttachStore attachStore = list.get(0);
                // нужно взять данные для второго экземпляра этого вложения.
                file = STORE_PROVIDER.getDataFile(dbms, attachStore);
                if (file != null) {
                    // For a blob-repository URI, the file returned by getDataFile is deleted after
                    // copying; for other repositories it is left in place.
                    final boolean blobRepository = REPOSITORY_TOOLS.isBlobRepository(uriExternalData);
                    if (blobRepository)
                        removeFile = true;
                }
            }
        } else
            throw new FileNotFoundException("В хранилище найдено " + list.size() + " записей. Данные не будут скопированы.");

        // The copy runs only for an existing regular file; a null file from getDataFile skips it
        // without error.
        if (file != null && file.exists() && file.isFile()) {
            long length = file.length();
            InputStream inputStream = new FileInputStream(file);
            try {
                REPOSITORY.writeData(attach, inputStream, length);
            } finally {
                inputStream.close();
            }
            if (removeFile)
                file.delete();
        }
        // Clearing the URI marks the content as transferred, so a later save does not copy it
        // again.
        attach.setUriExternalData(null);
    }

    public void delete(DBMS dbms, AttachData attach) throws SQLException, IOException {
        // An attachment that was never saved is ignored, and no transaction is opened.
        if (attach.isExists()) {
            dbms.openTransaction();
            try {
                // Every store record sharing the anchor is deleted, not just one, before the
                // attachment row itself.
                if (attach.getAnchor() != null) {
                    final List<AttachStore> list = STORE_PROVIDER.findByAnchor(dbms, attach.getAnchor());
                    for (AttachStore attachStore : list)
                        STORE_PROVIDER.delete(dbms, attachStore);
                }
                PreparedStatement stmt = dbms.getStatement("AttachData.delete");
                try {
                    stmt.setInt(1, attach.getDBID());
                    stmt.executeUpdate();
                } finally {
                    stmt.close();
                }
                dbms.commitTransaction();
            } finally {
                dbms.closeTransaction();
            }
        }
    }
}
