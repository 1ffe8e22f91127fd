package com.priretec.courier.doc;

import com.priretec.util.DBMS;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Стратегия хранения причины возникновения выполненной деятельности в
 * сериализованном виде.
 */
public class SerializedStateReason extends StateReasonStrategy {

    public static final String DOC_LOAD_SERIALIZED_STATE_REASON = "Doc.loadSerializedStateReason";
    public static final String DOC_SAVE_STATE_REASON = "Doc.saveSerializedStateReason";
    public static final String DOC_CREATE_STATE_REASON = "Doc.createSerializedStateReason";
    
    /**
     * Загрузка сериализованной причины возникновения деятельности из базы данных.
     * 
     * @param db ссылка на выбранную для работы базу данных.
     * @param dbID идентификационный номер записи с причиной возникновения в базе данных.
     * @return причина возникновения деятельности.
     * @throws SQLException
     */
    public String loadStateReason(DBMS db, int dbID) throws SQLException {
        // Returns null when no row exists or the blob is empty. An IOException while reading is
        // wrapped as a SQLException, keeping it as the cause.
        String stateReason = null;
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement( DOC_LOAD_SERIALIZED_STATE_REASON ); 
            try {
                stmt.setInt(1, dbID);
                ResultSet rs = stmt.executeQuery();
                try	{
                    if (rs.next()) {
                        InputStream fromDB = db.getBlobContent(rs, 1);
                        if (fromDB != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            StreamPump.pumpStreams(fromDB, baos);
                            // Decodes with the platform default charset, as getBytes() does when
                            // saving. Text round-trips only when both sides share that default.
                            stateReason = baos.toString();
                        }
                    }
                } catch (IOException e) {
                    throw (SQLException) new SQLException("IOException").initCause(e);
                }
                finally	{
                    rs.close();
                }
            } finally {
                db.recycle( stmt );
            }
        } finally {
            db.releaseConnection();
        }
		return stateReason;
    }
    
    /**
     * Сохранение причины возникновения кофигурации в базе данных.
     * 
     * @param db ссылка на выбранную для работы базу данных.
     * @param isNew признак создания новой записи.
     * @param docDBID идентификационный номер записи с причиной возникновения в базе данных.
     * @param stateReason причина возникновения деятельности.
     * @throws SQLException
     */
    public void saveStateReason(DBMS db, boolean isNew, int docDBID, String stateReason) throws SQLException {
        // A null reason writes nothing and creates no record, even when isNew is true.
        if (stateReason != null) {
            db.lockConnection();
            try {
                // The row is created first so the blob write has a record to fill. Both steps run
                // under the same locked connection.
                if (isNew)
                    createRecord(db, docDBID);
                PreparedStatement stmt = db.getStatement(DOC_SAVE_STATE_REASON);
                try {
                    db.setBlobContent(stmt, docDBID, new ByteArrayInputStream(stateReason.getBytes()));
                } catch (IOException e) {
                    // Wraps the IOException as a SQLException, keeping it as the cause.
                    throw (SQLException) new SQLException("IOException").initCause(e);
                } finally { 
                    db.recycle(stmt);
                } 
            } finally {
                db.releaseConnection();
            }
        }
    }
    
    /**
     * Создание новой записи в базе данных.
     * 
     * @param db ссылка на выбранную для работы базу данных.
     * @param docDBID идентификационный номер записи с причиной возникновения в базе данных.
     * @throws SQLException
     */
    private void createRecord(DBMS db, int docDBID) throws SQLException {
        PreparedStatement stmt = db.getStatement(DOC_CREATE_STATE_REASON);
        try {
            stmt.setInt(1, docDBID);
            stmt.executeUpdate();
        } finally {
            db.recycle(stmt);
        }
    }
    
}
