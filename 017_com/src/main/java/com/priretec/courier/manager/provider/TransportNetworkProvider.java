package com.priretec.courier.manager.provider;

import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для транспортных сетей.
 */
public class TransportNetworkProvider extends Provider {
    /**
     * Получить список транспортных сетей.
     * @param dbms Коннектор к БД.
     * @return Список транспортных сетей.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<TransportNetwork> getTransportNetworkList(DBMS dbms) throws EDBException {
        // This returns every transport network, with no filter.
        return getFactory().getDBMSObjectList( dbms, TransportNetwork.class );
    }

    /**
     * Получить транспортную систему по имени.
     * @param dbms Коннектор к БД.
     * @param name Имя транспортной системы.
     * @return Транспортная система.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public TransportNetwork getTransportNetworByName(DBMS dbms, String name) throws SQLException {
        // The name is the single argument of the "ByName" query.
        return getFactory().getDBMSObject(dbms, TransportNetwork.class, "ByName", new Object[] {name} );
    }
}
