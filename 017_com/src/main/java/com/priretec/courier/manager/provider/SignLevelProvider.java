package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для уровней подписания.
 */
public class SignLevelProvider extends Provider {

    /**
     * Получить уровень подписания по идентификатору.
     * @param dbms Коннектор к БД.
     * @param id Идентификатор.
     * @return Объект уровня.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignLevel getSignLevelByID(DBMS dbms, int id) throws SQLException {
        return getFactory().getDBMSObject( dbms, SignLevel.class, id );
    }

    /**
     * Получить уровень подписания по имени
     * @param dbms Коннектор к БД.
     * @param name Имя уровня
     * @return Объект уровня
     * @throws SQLException Если возникла ошибка при работе с БД или не найден нужный уровень.
     */
    public SignLevel getSignLevelByName(DBMS dbms, String name) throws SQLException {
        // The full level list is loaded and scanned in memory on every call.
        List<SignLevel> signLevels = getSignLevelList(dbms);
        for(SignLevel level : signLevels) {
            // Matching uses exact, case-sensitive equals, and the first match wins. A null name
            // never matches. A level whose name is null throws NullPointerException here.
            if(level.getName().equals(name)) {
                return level;
            }
        }
        // A missing level raises EDBObjectNotFound rather than returning null, unlike
        // getSignBlock, which turns this exception into null.
        throw new EDBObjectNotFound("Не найден объект в " + "SignLevel.getSignLevelByName(" + name +")");
    }

    /**
     * Получить коллекцию уровней подписания.
     * @param dbms Коннектор к БД.
     * @return Коллекция уровней подписания.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignLevel> getSignLevelList(DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList( dbms, SignLevel.class );
    }

    /**
     * Получить уровни подписания для указанного варианта.
     * @param dbms Коннектор к БД.
     * @param v Вариант, для которого нужно получить уровни подписания
     * @return Коллекция уровней подписания.
     * @throws EDBException В случае ошибки при работе с БД.
     */
    public List<SignLevel> getSignLevelsBySignVariant(DBMS dbms, SignVariant v) throws EDBException {
        // The variant object itself is the query argument.
        return getFactory().getDBMSObjectList(dbms, SignLevel.class, "BySignVariant", new Object[] {v});
    }


}
