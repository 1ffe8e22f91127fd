package ru.priretec.backup.utils;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A received packet: id, sending and receiving organisation, and file name. The saved flag stops
 * repeated inserts from the same object.
 */
public class ReceivePacketHolder extends DataHolder {
    private static final String KEY_ID = "ID";
    private static final String ORGFROM = "orgFrom";
    private static final String ORGTO = "orgTo";
    private static final String FILENAME = "fileName";
    private int orgFrom,orgTo;
    private String fileName;
    
    protected boolean saved;
    
    // constructors
    public ReceivePacketHolder() {
    }
    
    public ReceivePacketHolder(ResultSet rs) throws Exception {
        super(rs);
        // Read by position, so the query must return orgFrom, orgTo and fileName as columns 2 to
        // 4.
        int index = 2;
        orgFrom = rs.getInt(index++);
        orgTo = rs.getInt(index++);
        fileName = rs.getString(index);
    }

    // getters
    public int getOrgFrom() {
        return orgFrom;
    }

    public int getOrgTo() {
        return orgTo;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Привязывает указанный документ к пакету с указанным Id
     * (при нулевом Id пакета привязка сбрасывается).
     * @param db - база данных
     * @param docID - int
     * @param packet - int
     * @throws Exception
     */
    public void addDocument(DBMS db,int docID,int packet) throws Exception {
        final PreparedStatement stmt = db.getStatement("ReceivePacket.addDocument");
        try {
            if(packet != 0) {
                stmt.setInt(1,packet);
            } else {
                // A zero packet writes SQL NULL, which detaches the document.
                stmt.setNull(1,Types.INTEGER);
            }
            stmt.setInt(2,docID);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Метод выдает список загруженных пакетов, к которым прикреплены
     * документы с указанными Id. Список может оказаться пустым, если ни
     * один из пакетов не найден.
     * @param db - база данных
     * @param docIDList - список идентификаторов документов
     * @return List
     * @throws Exception
     */
    public static List<ReceivePacketHolder> getReceivePacketsListByDocIDs(DBMS db,List<Integer> docIDList)
        throws Exception {
        return getDataList(db,ReceivePacketHolder.class,
                           QueryHolder.getQuery("ReceivePacketHolder.getByDoc"),
                           docIDList);
    }
    
    public Map<String,Object> getParams() {
        final Map<String,Object> params = new HashMap<String,Object>();
        // Keys must match those read by setParams. Int values are boxed to Integer.
        params.put(KEY_ID,getDbID());
        params.put(ORGFROM,getOrgFrom());
        params.put(ORGTO,getOrgTo());
        params.put(FILENAME,getFileName());
        return params;
    }

    public void setParams(Map<String,Object> params) {
        // All four keys are required. A missing int key or a non-Integer value throws.
        dbID = ((Integer)params.get(KEY_ID)).intValue();
        orgFrom = ((Integer)params.get(ORGFROM)).intValue();
        orgTo = ((Integer)params.get(ORGTO)).intValue();
        fileName = (String)params.get(FILENAME);
    }
    
    protected void prepareStatementForDelete(PreparedStatement stmt) throws Exception {
        // Delete binds the same four parameters as insert, in the same order, so the delete query
        // must accept all of them.
        prepareStatement(stmt);
    }

    protected void prepareStatement(PreparedStatement stmt) throws Exception {
        int index = 1;
        // Parameter order: id, orgFrom, orgTo, fileName.
        stmt.setInt(index++,getDbID());
        stmt.setInt(index++,getOrgFrom());
        stmt.setInt(index++,getOrgTo());
        stmt.setString(index++,getFileName());
    }

    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null) return false;
        try {
            // A SendPacketHolder passes this cast, so it can equal a ReceivePacketHolder with the
            // same fields.
            final ReceivePacketHolder holder = (ReceivePacketHolder)obj;
            return (dbID == holder.dbID) && (orgFrom == holder.orgFrom) && (orgTo == holder.orgTo)
                && (fileName == null ? holder.fileName == null : fileName.equals(holder.fileName));
        } catch(ClassCastException ccex) {
            return false;
        }
    }

    /**
     * Метод сохраняет пакет в базе, если он ещё не был сохранен
     * и отсутствует в базе.
     * @param db - база данных
     * @throws Exception
     */
    public void save(DBMS db) throws Exception {
        // Inserts at most once per object. If a row with this id already exists, saved stays
        // false, and each later save queries again.
        if(!saved && !isExist(db,QueryHolder.getQuery("ReceivePacketHolder.getByID"))) {
            updateBase(db,QueryHolder.getQuery("ReceivePacketHolder.insert"),false);
            saved = true;
        }
    }

    /**
     * Метод удаляет пакет из базы, если к нему не прикреплен
     * ни один документ.
     * @param db - база данных
     * @throws Exception
     */
    public void delete(DBMS db) throws Exception {
        // Deletes nothing while any document still refers to the packet. After a deletion, save
        // can insert the row again.
        if(!isExist(db,QueryHolder.getQuery("ReceivePacketHolder.getFromDocByID"))) {
            updateBase(db,QueryHolder.getQuery("ReceivePacketHolder.delete"),true);
            saved = false;
        }
    }

    /**
     * Возвращает строку с данными о полученном пакете.
     * (Для отладки объектов).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ID= ").append(getDbID()).append(", ")
                .append("orgFrom= ").append(getOrgFrom()).append(", ")
                .append("orgTo= ").append(getOrgTo()).append(", ")
                .append("fileName= ").append(getFileName());
        return sb.toString();
    }

    /**
     * Проверяет присутствие данного объекта в базе согласно
     * переданному запросу после подстановки идентификатора.
     * @param db - база данных
     * @param query - запрос, используемый для проверки
     * @return true - в случае обнаружения данных объекта в базе
     * @throws Exception
     */
    protected boolean isExist(DBMS db,String query) throws Exception {
        final PreparedStatement stmt = db.prepareStatement(query);
        boolean result = false;
        try {
            // The query must take the id as its only parameter. Any returned row counts as
            // present.
            stmt.setInt(1,dbID);
            final ResultSet rs = stmt.executeQuery();
            try {
                if(rs.next()) result = true;
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return result;
    }
}
