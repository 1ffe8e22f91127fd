package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для варианта подписи.
 */
public class SignVariantProvider extends Provider {
    /**
     * Получить список вариантов подписи.
     * @param dbms Коннектор к БД.
     * @return Коллекция вариантов подписи.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignVariant> getSignVariantList(DBMS dbms) throws EDBException {
        // This returns every sign variant, with no filter.
        return getFactory().getDBMSObjectList( dbms, SignVariant.class );
    }

    /**
     * Получить список вариантов подписи для заданного типа документа
     * @param dbms Коннектор к БД.
     * @param t Тип документа, для которого нужно получить варианты подписи
     * @return Коллекция вариантов подписи.
     * @throws EDBException Если возникла ошибка при работе с БД.
     */
    public List<SignVariant> getSignVariantsByDocType(DBMS dbms, DocType t) throws EDBException {
        // The query gets the doc type's database id boxed as an Integer, not the DocType object as
        // other "ByX" queries do. A null type throws NullPointerException before the query.
        return getFactory().getDBMSObjectList( dbms, SignVariant.class, "ByDocType", new Object[] {new Integer(t.getDBID())} );
    }

    /**
     * Получить вариант подписи по названию.
     * @param dbms Коннектор к БД.
     * @param variantName Название варианта подписи
     * @return SignVariant объект.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignVariant getSignVariantByName(DBMS dbms, String variantName) throws SQLException {
        // The variant name is the single argument of the "ByName" query.
        return getFactory().getDBMSObject( dbms, SignVariant.class, "ByName", new Object[] {variantName} );
    }

}
