package com.priretec.courier.manager.provider;

import com.priretec.courier.format.SignFormat;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер электронной подписи.
 */
public class SignFormatProvider extends Provider {

    /**
     * Получить ЭП по идентификатору.
     *
     * @param dbms Коннектор к БД.
     * @param id   Идентификатор ЭП.
     * @return Объект ЭП.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignFormat getSignFormat(DBMS dbms, int id) throws SQLException {
        // The id goes straight to the factory. Unlike SignBlockProvider, zero is not checked here.
        return getFactory().getDBMSObject(dbms, SignFormat.class, id);
    }

    /**
     * Получить ЭП по системному имени.
     *
     * @param dbms Коннектор к БД.
     * @param sysName Системное имя ЭП.
     * @return Объект ЭП.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public SignFormat getSignFormat(DBMS dbms, String sysName) throws SQLException {
        // The system name is the single argument of the "BySystemName" query.
        return getFactory().getDBMSObject(dbms, SignFormat.class, "BySystemName", new Object[] {sysName});
    }

    /**
     * Получить список ЭП, доступных в курьере.
     *
     * @param dbms Коннектор к БД.
     * @return Список ЭП.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<SignFormat> getSignFormatList(DBMS dbms) throws EDBException {
        // This returns every sign format the factory lists, with no filter, and reports errors as
        // EDBException.
        return getFactory().getDBMSObjectList(dbms, SignFormat.class);
    }
}
