package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.DocState;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для состояния документа.
 */
public class StateProvider extends Provider {

    /**
     * Получить состояние документа по идентификатору.
     * @param dbms Коннектор к БД.
     * @param id Идентификатор.
     * @return Объект состояния.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public DocState getDocStateByID(DBMS dbms, int id) throws SQLException {
        // The id is passed to the factory with no check for zero.
        return getFactory().getDBMSObject(dbms, DocState.class, id);
    }

    /**
     * Получить коллекцию состояний документов.
     * @param dbms Коннектор к БД.
     * @return Коллекция состояний.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<DocState> getDocStateList(DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, DocState.class);
    }


    /**
     * Получить состояние документа по идентификатору, заданному строкой.
     * @param dbms Коннектор к БД.
     * @param id Идентификатор.
     * @return Объект состояния.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public DocState getDocStateBySystemName(DBMS dbms, String id) throws SQLException {
        // The string is parsed as an integer id and looked up by id. A non-numeric or null string
        // throws NumberFormatException before any database access.
        return getDocStateByID(dbms, Integer.parseInt(id));
    }

    /**
     * Получить состояние документа по унаследованному коду.
     * @param dbms Коннектор к БД.
     * @param code Унаследованный код состояния.
     * @return Объект состояния.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public DocState getDocStateByLegacyCode(DBMS dbms, int code) throws SQLException {
        // The int code is autoboxed into the argument array of "ByLegacyCode".
        return getFactory().getDBMSObject(dbms, DocState.class, "ByLegacyCode", new Object[] { code } );
    }
}
