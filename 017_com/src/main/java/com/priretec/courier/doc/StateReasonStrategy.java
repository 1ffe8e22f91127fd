package com.priretec.courier.doc;

import com.priretec.util.DBMS;

import java.sql.SQLException;

/**
 * Абстрактный класс для создания стратегий по хранению причины возникновения
 * выполненной деятельности.
 */
public abstract class StateReasonStrategy {

    /**
     * Only subclasses construct this. The factory builds implementations reflectively, so each
     * needs a no-arg constructor.
     */
    protected StateReasonStrategy() { }
    
    /**
     * Сохранение причины возникновения деятельности в базе данных.
     * 
     * @param db ссылка на выбранную для работы базу данных.
     * @param isNew признак создания новой записи.
     * @param docDBID идентификационный номер записи с причиной возникновения в базе данных.
     * @param stateReason причина возникновения деятельности.
     * @throws SQLException
     */
    public abstract void saveStateReason(DBMS db, boolean isNew, int docDBID, String stateReason)
            throws SQLException;
    
    /**
     * Загрузка причины возникновения деятельности из базы данных.
     * 
     * @param db ссылка на выбранную для работы базу данных.
     * @param dbID идентификационный номер записи с причиной возникновения в базе данных.
     * @return причина возникновения деятельности.
     * @throws SQLException
     */
    public abstract String loadStateReason(DBMS db, int dbID) throws SQLException;

}
