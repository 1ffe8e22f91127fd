package com.priretec.courier.ext.tools.route;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import ru.priretec.clf.Log;

/**
 * Класс содержит метод, который выстраивает массив с центрами, по которым должен пройти документ.
 */
public class RouteLoader {
	/**
	 * Объект отладки.
	 */
	private Log logger = Log.getLogger(getClass().getName());
	
	/**
	 * Загрузка маршрута для клиента.
	 * 
	 * @param clientCode - код организации
	 * @return массив с системными именами центров маршрута
	 * @throws Exception
	 */
	public String[] findRoute(String clientCode) throws Exception {
    	ArrayList<String> list = new ArrayList<String>();
		
		DBMS db = Session.getCoreManager().getDBMS();
		// The connection stays locked for the whole query and is released in finally, even when
		// the query fails.
		db.lockConnection();
		try {
			PreparedStatement stmt = db.getStatement("Search.Route");
			try {
				// The named statement takes the client code as its only parameter; column 1 is a
				// centre system name.
				stmt.setString(1, clientCode);
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						String systemName = rs.getString(1);
						// Null or empty names are skipped, so the route never contains null
						// entries. Row order is kept as route order.
						if (isEmpty(systemName)) 
                            continue;
						list.add(systemName);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}

		String[] result = list.toArray(new String[list.size()]);
		
        if (logger.isDebugEnabled()) 
        	logger.finest("RouteLoader.loadRoute: " + Arrays.asList(result) + " client=" + clientCode);
		
        return result;
	}

	private boolean isEmpty(String text) {
    	return text == null || text.length() == 0;
    }
}
