/*
 * Reads and writes the UpdateModules and VersioningModules tables through the system DBMS. Update
 * records are loaded once into a static map keyed by module system name, either by init or lazily
 * on the first getUpdatePropertyList call. The map is not reloaded after addUpdateProperty inserts
 * a row. Each write runs in its own transaction, committed after the statement and closed in a
 * finally block. processLine rewrites the value part of a key=value line.
 */
package com.priretec.courier.stdproc.update;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class UpdateUtils {

    /**
     * Cache from module system name to its update records in query order; null until first loaded.
     */
    private static Map<String, List<UpdateProperty>> updatePropertyList;
    public static final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

    protected static final String QUERY_SELECT_UPDATE_MODULES = "SELECT SystemName,UpdateFile,UpdateDesc,UpdateDate " +
	    "FROM UpdateModules";

    protected static final String QUERY_ADD_UPDATE_MODULES = "INSERT INTO UpdateModules " +
	    "(SystemName, UpdateFile, UpdateDesc, UpdateDate)" +
	    " VALUES (?, ?, ?, ?)";

    protected static final String QUERY_UPDATE_VERSION_MODULES = "UPDATE VersioningModules " +
	    "SET Version=?, Build=?, BuildDate=? " +
	    "WHERE ModuleSystemName=?";

    /**
     * Errors are logged and shown in a message box instead of thrown, so callers carry on with
     * whatever the map holds.
     */
    public static void init() {
	try {
	    initUpdateModuleList();
	} catch (SQLException e) {
	    String msg = "Ошибка получения списка обновлений.\n Подробности в log-файле";
	    Log.error(msg, e);
	    MsgBox.showErrorMessage(msg);
	}
    }

    private static void initUpdateModuleList() throws SQLException {
	DBMS dbms = DBMS.getSystemDBMS();
	// The map is created before the query runs, so after a failed query it is empty or partly
	// filled rather than null, and getUpdatePropertyList does not retry loading.
	updatePropertyList = new HashMap<String, List<UpdateProperty>>();
	// The connection stays locked until the outer finally; result set, statement and lock are
	// released in reverse order even when a step throws.
	dbms.lockConnection();
	try {
	    PreparedStatement stmt = dbms.prepareStatement(QUERY_SELECT_UPDATE_MODULES);
	    try {
		ResultSet rs = stmt.executeQuery();
		try {
		    while (rs.next()) {
			String systemName = rs.getString(1);
			List<UpdateProperty> updateProperty = new ArrayList<UpdateProperty>();
			// Rows sharing a system name are appended to one list, keeping their query order.
			if (updatePropertyList.containsKey(systemName)) {
			    updateProperty = updatePropertyList.get(systemName);
			}
			updateProperty.add(new UpdateProperty(rs.getString(2), rs.getString(3), rs.getTimestamp(4)));
			updatePropertyList.put(systemName, updateProperty);
		    }
		} finally {
		    rs.close();
		}
	    } finally {
		stmt.close();
	    }
	} finally {
	    dbms.releaseConnection();
	}
    }

    public static List<UpdateProperty> getUpdatePropertyList(LocalOrg localOrg) {
	if (updatePropertyList == null) {
	    init();
	}
	String moduleName = OrgLoaderService.getInstance().getModuleName(localOrg);
	// Null when the org has no module name or its module has no update rows.
	return moduleName != null ? updatePropertyList.get(moduleName) : null;
    }

    public static boolean addUpdateProperty(String modulename, String updatefile, String updatedesc) throws SQLException {
	DBMS dbms = DBMS.getSystemDBMS();
	boolean retValue;
	dbms.openTransaction();
	try {
	    PreparedStatement stmt = dbms.prepareStatement(QUERY_ADD_UPDATE_MODULES);
	    try {
		stmt.setString(1, modulename);
		stmt.setString(2, updatefile);
		stmt.setString(3, updatedesc);
		// The stored date is the current time at insertion, not a caller-supplied value.
		stmt.setTimestamp(4, new Timestamp(new Date().getTime()));
		retValue = stmt.executeUpdate() > 0;
	    } finally {
		stmt.close();
	    }
	    // The commit is reached only when the statement succeeded; on an exception it is skipped
	    // and closeTransaction still runs.
	    dbms.commitTransaction();
	} finally {
	    dbms.closeTransaction();
	}
	return retValue;
    }

    public static boolean updateVersionModules(String moduleSystemName, String version, String build, Date buildDate) throws SQLException {
	DBMS dbms = DBMS.getSystemDBMS();
	boolean retValue;
	dbms.openTransaction();
	try {
	    PreparedStatement stmt = dbms.prepareStatement(QUERY_UPDATE_VERSION_MODULES);
	    try {
		stmt.setString(1, version);
		stmt.setString(2, build);
		// Only the date is bound through java.sql.Date; a null buildDate throws here, before any
		// update runs.
		stmt.setDate(3, new java.sql.Date(buildDate.getTime()));
		stmt.setString(4, moduleSystemName);
		// False means no VersioningModules row matched the module system name.
		retValue = stmt.executeUpdate() > 0;
	    } finally {
		stmt.close();
	    }
	    dbms.commitTransaction();
	} finally {
	    dbms.closeTransaction();
	}
	return retValue;
    }

    protected static String processLine(String originLine, String search, String replace) {
	// The line is returned unchanged unless it contains search and an '='. Otherwise everything up
	// to the first '=' is kept and replace (null as empty) is appended, e.g. "version=1.0" with
	// replace "2.0" gives "version=2.0".
	int index = originLine.indexOf(search);
	if (index == -1) {
	    return originLine;
	}
	StringBuffer buffer = new StringBuffer();
	int equalCharIndex = originLine.indexOf("=");
	if (equalCharIndex == -1) {
	    return originLine;
	}
	buffer.append(originLine.substring(0, equalCharIndex + 1));
	buffer.append(replace == null ? "" : replace);
	return buffer.toString();
    }
}
