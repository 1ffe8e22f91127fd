/*
 * Manages send/receive batches: finding them by sender, recipient and file name, adding documents,
 * recording sending and delivery, sealing their documents and deleting them. Each write runs in
 * its own openTransaction/commitTransaction block, with closeTransaction in finally. Once the
 * transaction is closed, the batch's documents are notified through DocumentFactory, so listeners
 * only hear about committed changes. Lookups by file pick the first batch that is not yet sent or
 * not yet delivered. A new batch is created only by findSendBatch with createNew set.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.history.DocHistoryEvent;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Управляет пакетами отправки / получения <br>
 * 
 */
public class SendBatchProvider extends Provider {
   /**
    * These three statement names are public and the rest private.
    */
   public static final String CLEAR_DOCUMENTS_STATEMENT = "SendPacket.clearDocuments";
   public static final String DELETE_STATEMENT = "SendPacket.delete";
   public static final String SET_DOCS_SEALED_STATEMENT = "SendPacket.setDocSealed";

   private static final String GET_DOCS_STATEMENT                   = "SendPacket.getDocs";
   private static final String ADD_DOCUMENT_STATEMENT               = "SendPacket.addDocument";
   private static final String ADD_DOCUMENTS_STATEMENT              = "SendPacket.addDocumentList";
   private static final String SET_DOCS_SENDED_STATEMENT            = "SendPacket.setDocsSended";
   private static final String SET_DOCS_PART_SENDED_STATEMENT       = "SendPacket.setDocsPartialSended";
   private static final String SET_DOCS_DELIVERED_STATEMENT         = "SendPacket.setDocsDelivered";
   private static final String SET_DOCS_PART_DELIVERED_STMT         = "SendPacket.setDocsPartialDelivered";

   /**
    * Messages use {0}-style placeholders filled from the Object array passed with them.
    */
   private Log logger = Log.getLogger(this.getClass().getName());
   
   // поиск пакета

   /**
    * Получает список пакетов отправки
    */
   public List<SendBatch> getSendBatchList(DBMS dbms) throws EDBException {
      return getFactory().getDBMSObjectList(dbms, SendBatch.class);
   }

   /**
    * Возвращает пакет отправки/получения
    */
   public SendBatch getSendBatch(DBMS dbms, int id) throws SQLException {
      return getFactory().getDBMSObject(dbms, SendBatch.class, id);
   }

   /**
    * Возвращает пакеты отправки/получения файлов
    */
   public SendBatch getSendBatchByFile(DBMS dbms, Org orgFrom, Org orgTo, String packetFileName) throws SQLException {
      return getFactory().getDBMSObject(dbms, SendBatch.class, "ByFile", new Object[]{orgFrom, orgTo, packetFileName});
   }

   /**
    * Возвращает пакеты отправки/получения файлов
    */
   public List<SendBatch> getSendBatchListByFile(DBMS dbms, Org orgFrom, Org orgTo, String packetFileName) throws SQLException {
      return getFactory().getDBMSObjectList(dbms, SendBatch.class, "ByFile", new Object[]{orgFrom, orgTo, packetFileName});
   }

   /**
    * Возвращает пакеты, содержащие документ
    */
   public List<SendBatch> getSendBatchListByDoc(DBMS dbms, Doc doc) throws SQLException {
      return getFactory().getDBMSObjectList(dbms, SendBatch.class, "ByDoc", new Object[]{doc});
   }
   
   /**
    * Удаление пакета отправки / получения
    */
   public void deleteSendBatch(DBMS dbms, SendBatch sendBatch) throws Exception {
      // The document IDs are read before the transaction, so the notification after deletion can
      // still reach the documents that belonged to the batch.
      List<Integer> docsID = getDocsID(dbms, sendBatch);
      dbms.openTransaction();
      try {
         // обнуляем опечатанность
         internalSetDocsSealed(dbms, sendBatch, false);
         // удаляем из базы
         getFactory().delete(dbms, sendBatch);
         // фиксируем
         dbms.commitTransaction();
      } finally {
         // If commit is never reached, closeTransaction still runs and the exception propagates
         // before any notification is sent.
         dbms.closeTransaction();
      }
      // оповещаем
      fireDocsStateChanged(docsID, EventTypes.ChageDocAttribute);
   }

   /**
    * Deletes only the first unsent batch matching the sender, recipient and file name; if none
    * matches, nothing happens.
    */
   public void deleteSendBatch(DBMS dbms, Org from, Org to, String fname) throws Exception {
      SendBatch batch = findNotSendedSendBatch(dbms, from, to, fname);
      if(batch != null) {
         logger.info("Удаляем: {0}", new Object[]{batch});
         deleteSendBatch(dbms, batch);
      }
   }

   /**
    * Добавление документа в пакет отправки / получения
    */
   public void addDocument(DBMS dbms, SendBatch sendBatch, Doc doc) throws SQLException {
      dbms.openTransaction();
      try {
         PreparedStatement stmt = dbms.getStatement(ADD_DOCUMENT_STATEMENT);
         try {
            stmt.setInt(1, sendBatch.getDBID());
            // Position 2 is the recipient organization's DBID, so the batch must have its
            // recipient set.
            stmt.setInt(2, sendBatch.getTo().getDBID());
            stmt.setInt(3, doc.getDBID());
            int executeUpdate = stmt.executeUpdate();
            logger.info("addDocument= {0}", new Object[]{Integer.valueOf(executeUpdate)});
         } finally {
            stmt.close();
         }
         dbms.commitTransaction();
      } finally {
         dbms.closeTransaction();
      }
   }

   /**
    * Массовое добавление документа в пакет отправки / получения
    */
   public void addDocumentList(DBMS dbms, SendBatch sendBatch, List<Doc> docs) throws SQLException {
      dbms.openTransaction();
      try {
         // The query text is built at run time with the document IDs inlined, so only the batch
         // and recipient IDs are bound as parameters.
         PreparedStatement stmt = dbms.prepareStatement(getQuery(dbms, docs));
         try {
            stmt.setInt(1, sendBatch.getDBID());
            stmt.setInt(2, sendBatch.getTo().getDBID());
            int executeUpdate = stmt.executeUpdate();
            logger.info("addDocumentList= {0}", new Object[]{Integer.valueOf(executeUpdate)});
         } finally {
            stmt.close();
         }
         dbms.commitTransaction();
      } finally {
         dbms.closeTransaction();
      }
   }
   
   /**
    * Appends the IDs, separated by commas, to the stored query text and closes with ')'. IDs 5 and
    * 7 give "...5,7)", and an empty list appends only ")".
    */
   private String getQuery(DBMS dbms, List<Doc> docs) {
      StringBuffer sb = new StringBuffer(dbms.getQuery(ADD_DOCUMENTS_STATEMENT));
      Iterator<Doc> it = docs.iterator();
      while(it.hasNext()) {
         Doc doc = it.next();
         sb.append(doc.getDBID());
         if(it.hasNext()) {
            sb.append(',');
         }
      }
      sb.append(')');
      return sb.toString();
   }

   /**
    * Фиксация факта отправки пакета
    */
   public void batchSended(DBMS dbms, SendBatch sendBatch) throws Exception {
      // The flag and the time are set on the object before saving, so the save inside the
      // transaction writes them.
      sendBatch.setSended(true);
      sendBatch.setSendedTime(new Date());
      dbms.openTransaction();
      try {
         // сохраняем отправку
         getFactory().save(dbms, sendBatch);
         // помечаем документы пакета отправленными
         PreparedStatement stmt = dbms.getStatement(SET_DOCS_SENDED_STATEMENT);
         try {
            // The codes 2 and -2 go into the first parameter of the full-send and partial-send
            // statements; both updates are limited to this batch by parameter 2.
            stmt.setInt(1, 2);
            stmt.setInt(2, sendBatch.getDBID());
            int executeUpdate = stmt.executeUpdate();
            logger.info("batchSended.sended= {0}", new Object[]{Integer.valueOf(executeUpdate)});
         } finally {
            stmt.close();
         }
         // помечаем частично отправленные документы пакета
         stmt = dbms.getStatement(SET_DOCS_PART_SENDED_STATEMENT);
         try {
            stmt.setInt(1, -2);
            stmt.setInt(2, sendBatch.getDBID());
            int executeUpdate = stmt.executeUpdate();
            logger.info("batchSended.sended_partial= {0}", new Object[]{Integer.valueOf(executeUpdate)});
         } finally {
            stmt.close();
         }
         dbms.commitTransaction();
      } finally {
         dbms.closeTransaction();
      }  
      // оповещаем
      fireDocsStateChanged(dbms, sendBatch, EventTypes.ChangeDocState);
   }

   /**
    * Фиксация факта доставки пакета
    */
   public void batchDelivered(DBMS dbms, SendBatch sendBatch) throws Exception {
      sendBatch.setDelivered(true);
      sendBatch.setDeliveredTime(new Date());
      dbms.openTransaction();
      try {
         // сохраняем доставку
         getFactory().save(dbms, sendBatch);
         // помечаем документы пакета доставленными
         PreparedStatement stmt = dbms.getStatement(SET_DOCS_DELIVERED_STATEMENT);
         try {
            // The codes 3 and -3 go into the first parameter of the full-delivery and
            // partial-delivery statements, mirroring batchSended.
            stmt.setInt(1, 3);
            stmt.setInt(2, sendBatch.getDBID());
            int executeUpdate = stmt.executeUpdate();
            logger.info("batchDelivered.delivered= {0}", new Object[]{Integer.valueOf(executeUpdate)});
         } finally {
            stmt.close();
         }
         // помечаем частично доставленные документы пакета
         stmt = dbms.getStatement(SET_DOCS_PART_DELIVERED_STMT);
         try {
            stmt.setInt(1, -3);
            stmt.setInt(2, sendBatch.getDBID());
            int executeUpdate = stmt.executeUpdate();
            logger.info("batchDelivered.delivered_partial= {0}", new Object[]{Integer.valueOf(executeUpdate)});
         } finally {
            stmt.close();
         }
         dbms.commitTransaction();
      } finally {
         dbms.closeTransaction();
      }  
      // оповещаем
      fireDocsStateChanged(dbms, sendBatch, EventTypes.ChangeDocState);
   }

   /**
    * Опечатать / распечатать документы, входящие в пакет (то есть добавить им / убрать признак опечатанности)
    */
   public void setDocsSealed(DBMS dbms, SendBatch sendBatch, boolean sealed) throws Exception {
      internalSetDocsSealed(dbms, sendBatch, sealed);
      // оповещаем
      fireDocsStateChanged(dbms, sendBatch, EventTypes.ChageDocAttribute);
   }
   
   /**
    * Sets the sealed flag on all of the batch's documents in one update. Unlike setDocsSealed, it
    * sends no notification, so deleteSendBatch can call it and notify once at the end.
    */
   private void internalSetDocsSealed(DBMS dbms, SendBatch sendBatch, boolean sealed) throws SQLException {
      dbms.openTransaction();
      try {
         PreparedStatement stmt = dbms.getStatement(SET_DOCS_SEALED_STATEMENT);
         try {
            stmt.setBoolean(1, sealed);
            stmt.setInt(2, sendBatch.getDBID());
            int executeUpdate = stmt.executeUpdate();
            logger.info("internalSetDocsSealed= {0}", new Object[]{Integer.valueOf(executeUpdate)});
         } finally {
            stmt.close();
         }
         dbms.commitTransaction();
      } finally {
         dbms.closeTransaction();
      }
   }

   /**
    * Возвращает коллекцию документов, находящихся в транспортном пакете
    */
   public List<Integer> getDocsID(DBMS dbms, SendBatch sendBatch) throws Exception {
      // Returns an empty list when the batch has no documents; IDs come from column 1 in the order
      // the query returns them.
      List<Integer> resultList = new ArrayList<Integer>();
      dbms.lockConnection();
      try {
         PreparedStatement stmt = dbms.getStatement(GET_DOCS_STATEMENT);
         stmt.setInt(1, sendBatch.getDBID());
         try {
            ResultSet rs = stmt.executeQuery();
            while(rs.next()) {
               resultList.add(new Integer(rs.getInt(1)));
            }
         } finally {
            stmt.close();
         }
      } finally {
         dbms.releaseConnection();
      }
      return resultList;
   }
   
   /**
    * Every document gets fireDocumentStateChanged. Only for ChangeDocState is the document also
    * loaded, from the cache or else by an ID selection that then registers it in the cache, and a
    * history event is recorded with its state name. An ID that cannot be found produces no history
    * event.
    */
   private void fireDocsStateChanged(List<Integer> docsID, EventTypes type) throws Exception {
      DocumentFactory df = DocumentFactory.getInstance();
      Iterator<Integer> it = docsID.iterator();
      while(it.hasNext()) {
         int docID = it.next().intValue();
         df.fireDocumentStateChanged(docID);
         if(type == EventTypes.ChangeDocState) {
            Doc doc = df.getDocument(docID);
            if(doc == null) {
               DefaultSelectCriteria selector = new DefaultSelectCriteria();
               selector.addSelectCondition(new DocIdSelectCondition(docID));
               DocIterator docIterator = selector.getDocIDIterator();
               if(docIterator.hasNext()) {
                  doc = docIterator.next();
                  df.registerDocumentInCache(doc);
               }
            }
            if(doc != null) {
               DocHistoryEvent event = new DocHistoryEvent(EventTypes.ChangeDocState, doc, true, doc.getState().getName());
               EventsHistory.getInstance().registerEvent(event);
            }
         }
      }
   }

   /**
    * Оповестить документы об изменении состояния
    */
   private void fireDocsStateChanged(DBMS dbms, SendBatch sendBatch, EventTypes type) throws Exception {
      // Re-reads the batch's document IDs, so it reflects the batch as stored after the preceding
      // commit.
      List<Integer> docsID = getDocsID(dbms, sendBatch);
      fireDocsStateChanged(docsID, type);
   }
   
   public SendBatch findSendBatch(DBMS dbms, Org from, Org to, String fname) throws SQLException {
      return findSendBatch(dbms, from, to, fname, true);
   }

   /**
    * Returns the first batch in the list returned for the file whose sent flag is false, or null
    * when all are sent or none exist.
    */
   public SendBatch findNotSendedSendBatch(DBMS dbms, Org from, Org to, String fname) throws SQLException {
      SendBatch result = null;

      logger.info("Ищем пакет от {0} для {1}, файл {2}...", new Object[]{from, to, fname});
      List<SendBatch> listByFile = getSendBatchListByFile(dbms, from, to, fname);
      for(Iterator<SendBatch> it = listByFile.iterator(); it.hasNext(); ) {
         SendBatch sendBatch = it.next();
         if(!sendBatch.isSended()) {
            logger.info("Нашли не отправленный пакет");
            result = sendBatch;
            break;
         }
      }
      return result;
   }

   /**
    * Same search as findNotSendedSendBatch but tests the delivered flag, so a sent but undelivered
    * batch is found here.
    */
   public SendBatch findNotDeliveredSendBatch(DBMS dbms, Org from, Org to, String fname) throws SQLException {
      SendBatch result = null;

      logger.info("Ищем пакет от {0} для {1}, файл {2}...", new Object[]{from, to, fname});
      List<SendBatch> listByFile = getSendBatchListByFile(dbms, from, to, fname);
      for(Iterator<SendBatch> it = listByFile.iterator(); it.hasNext(); ) {
         SendBatch sendBatch = it.next();
         if(!sendBatch.isDelivered()) {
            logger.info("Нашли не доставленный пакет");
            result = sendBatch;
            break;
         }
      }
      return result;
   }

   /**
    * With createNew false this only searches. With createNew true, a new batch for the sender,
    * recipient and file name is saved immediately and returned when no unsent batch exists.
    */
   public SendBatch findSendBatch(DBMS dbms, Org from, Org to, String fname, boolean createNew) throws SQLException {
      SendBatch result = findNotSendedSendBatch(dbms, from, to, fname);
      if(result == null && createNew) {
         logger.info("Не нашли пакет, создаем и сохраняем...");
         result = new SendBatch(from, to, fname);
         getFactory().save(dbms, result);
         logger.info("Готово");
      }
      return result;
   }
      
   /**
    * Does nothing if there is no unsent batch for the file.
    */
   public void fileSended(DBMS dbms, Org from, Org to, String fname) throws Exception {
      SendBatch batch = findNotSendedSendBatch(dbms, from, to, fname);
      if(batch != null) {
         batchSended(dbms, batch);
      }
   }

   /**
    * Does nothing if every batch for the file is already delivered or none exist.
    */
   public void fileDelivered(DBMS dbms, Org from, Org to, String fname) throws Exception {
      SendBatch batch = findNotDeliveredSendBatch(dbms, from, to, fname);
      if(batch != null) {
         batchDelivered(dbms, batch);
      }
   }

   public void setDocsSealed(DBMS dbms, Org from, Org to, String fname, boolean sealed) throws Exception {
      // createNew is false, so sealing never creates a batch; if no unsent batch exists, the call
      // does nothing.
      SendBatch sendBatch = findSendBatch(dbms, from, to, fname, false);
      if(sendBatch != null) {
         logger.info("\"Запечатываем\" документы, входящие в {0}...", new Object[]{sendBatch});
         setDocsSealed(dbms, sendBatch, sealed);
      }
   }
}
