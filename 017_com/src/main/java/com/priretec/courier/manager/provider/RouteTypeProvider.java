/*
 * Loads route types through the factory: the full list, or one route type by id or by name. A
 * single lookup turns any SQLException into an EDBException whose Russian message carries the id
 * or the name. The original exception is not attached as the cause.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.rule.RouteType;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class RouteTypeProvider extends Provider {
    public RouteTypeProvider() {
    }

    @SuppressWarnings({"unchecked"})
    public List<RouteType> getRouteTypeList(DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, RouteType.class);
    }
    
    public RouteType getRouteType(DBMS dbms, int id) throws EDBException {
        try {
            return getFactory().getDBMSObject(dbms, RouteType.class, id);
        } catch (SQLException exc) {
            // Any SQLException from the factory ends up as this message, whatever its reason.
            throw new EDBException("Неверный ID типа обработчика операций (" + id + ")");
        }
    }
    
    public RouteType getRouteTypeByName(DBMS dbms, String name) throws EDBException {
        try {
            // Looks the route type up through the "ByName" finder, with the name as the only
            // argument.
            return getFactory().getDBMSObject(dbms, RouteType.class, "ByName", new Object[]{name});
        } catch (SQLException exc) {
            throw new EDBException("Неправильное название типа обработчика операций (" + name + ")");
        }
    }
}
