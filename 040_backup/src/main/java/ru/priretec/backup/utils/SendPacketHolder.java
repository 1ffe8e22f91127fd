package ru.priretec.backup.utils;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An outgoing packet. It uses its own queries, and deletion checks destinations instead of
 * documents.
 */
public class SendPacketHolder extends ReceivePacketHolder {
    // constructors
    public SendPacketHolder() {
    }

    SendPacketHolder(ResultSet rs) throws Exception {
        super(rs);
    }

    /**
     * Добавляет указанный документ к данному пакету.
     * @param db - база данных
     * @param docID - int
     * @throws Exception
     */
    public void addDocument(DBMS db,int docID) throws Exception {
        final PreparedStatement stmt = db.getStatement("SendPacket.addDocument");
        try {
            // Parameters: this packet's id, the receiving organisation, then the document id.
            stmt.setInt(1,getDbID());
            stmt.setInt(2,getOrgTo());
            stmt.setInt(3,docID);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Метод выдает список созданных пакетов, указанных в переданных
     * назначениях. Назначения без пакета пропускаются.
     * @param db - база данных
     * @param destList - список назначений
     * @return List
     * @throws Exception
     */
    public static List<SendPacketHolder> getSendPacketsListByDestinations(DBMS db,
                                                                          List<DestinationHolder> destList)
        throws Exception {
        List<Integer> result = new ArrayList<Integer>();
        Iterator<DestinationHolder> it = destList.iterator();
        while(it.hasNext()) {
            final DestinationHolder dest = it.next();
            // Packet 0 means the destination has no packet. Duplicate ids are passed on unchanged.
            if(dest.getPacket() != 0) {
                result.add(Integer.valueOf(dest.getPacket()));
            }
        }
        return getDataList(db,SendPacketHolder.class,
                           QueryHolder.getQuery("SendPacketHolder.getByID"),
                           result);
    }

    /**
     * Метод сохраняет пакет в базе, если он ещё не был сохранен
     * и отсутствует в базе.
     * @param db - база данных
     * @throws Exception
     */
    public void save(DBMS db) throws Exception {
        // Same one-time insert rule as for received packets, using the send-packet queries.
        if(!saved && !isExist(db,QueryHolder.getQuery("SendPacketHolder.getByID"))) {
            updateBase(db,QueryHolder.getQuery("SendPacketHolder.insert"),false);
            saved = true;
        }
    }

    /**
     * Метод удаляет пакет из базы, если на него не ссылается
     * ни одно назначение.
     * @param db - база данных
     * @throws Exception
     */
    public void delete(DBMS db) throws Exception {
        // Kept while any destination still refers to it.
        if(!isExist(db,QueryHolder.getQuery("SendPacketHolder.getFromDestinationByID"))) {
            updateBase(db,QueryHolder.getQuery("SendPacketHolder.delete"),true);
            saved = false;
        }
    }
}
