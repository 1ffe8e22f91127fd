package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.util.DBMS;

import java.sql.SQLException;

/**
 * Фабрика для сохранения и удаления подписей документа
 */
public class DocSignContentProvider extends Provider {

    /**
     * Сохранить подписи документа
     *
     * @param dbms       соединение с БД
     * @param doc        документ
     * @throws Exception если ошибка сохранения
     */
    public void saveSignContent(DBMS dbms, Doc doc) throws Exception {
        final DocSignContent signContent = doc.getContent().getSigns();
        saveSignContent(dbms, doc.getDBID(), signContent);
        // The owning document is set only after the save returns without error.
        signContent.setOwnedDoc(doc);
    }

    /**
     * Внутренний метод сохранения подписей в БД
     *
     * @param dbms        соединение с БД
     * @param docId       идентификатор документа
     * @param signContent контент с инфой по подписям
     * @throws SQLException если ошибка сохранения
     */
    public void saveSignContent(DBMS dbms, int docId, DocSignContent signContent) throws SQLException {
        // Writes only when the content is marked changed. A null sign list and a missing legacy
        // block are skipped. The changed flag is cleared only after every save succeeds, so a
        // failed save leaves it set and a later call writes again.
        if (signContent.isContentChanged()) {
            if (signContent.getSigns() != null) {
                for (Sign sign : signContent.getSigns()) {
                    sign.setDocDBID(docId);
                    try {
                        sign.save(docId);
                    } catch (SQLException | RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new SQLException(e.toString(), e);
                    }
                }
            }
            SignBlock legacySigns = signContent.getLegacySigns();
            if (legacySigns != null) {
                legacySigns.setDocDBID(docId);
                getFactory().save(dbms, legacySigns);
            }
            signContent.setContentChanged(false);
        }
    }

    /**
     * Метод удаления всех подписей для документа
     *
     * @param dbms соединение с БД
     * @param doc  документ
     */
    public void clear(DBMS dbms, Doc doc) throws SQLException {
        //Удалим сами подписи и блоки
        new SignProvider().deleteSignsForDoc(dbms, doc);
        new SignBlockProvider().deleteSignsForDoc(dbms, doc);
    }

}
