/*
 * Stores rule types with their ordered list of routes. Loading reads the rule and then its routes,
 * and deleting removes the routes before the rule. Saving clears the rule's handlers, writes the
 * rule and then replaces its routes. Routes are never updated in place: each save deletes the
 * rule's route rows and inserts the current list again.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.app.Session;
import com.priretec.courier.rule.Route;
import com.priretec.courier.rule.RouteScript;
import com.priretec.courier.rule.RuleType;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;
import com.priretec.util.EDBException;
import com.priretec.util.ResultSetIterator;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.IStatementArgumentIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RuleTypeKeepAssistent extends DefaultKeepAssistent<RuleType>{

	@Override
	protected void deleteImpl(DBMS dbms, RuleType rule)
			throws SQLException {
		// Routes are removed first; their delete statement is bound to this rule's DBID.
		deleteRoutes(dbms, rule);
		super.deleteImpl(dbms, rule);
	}

	@Override
	protected void loadImpl(DBMS dbms, RuleType rule, int dbID,
			ResultSetIterator rsIter) throws EDBException, SQLException {
		super.loadImpl(dbms, rule, dbID, rsIter);
		loadRoutes(dbms, rule);
	}

	@Override
	protected void saveImpl(DBMS dbms, RuleType rule) throws SQLException {
		rule.clearHandlers();
		super.saveImpl(dbms, rule);
		saveRoutes(dbms, rule);
	}
	
	private void loadRoutes(DBMS dbms, RuleType ruleType) throws SQLException{
		// An empty list is set on the rule before the query, so even if the query fails the rule
		// holds a list, possibly partly filled.
		final List<Route> result = new ArrayList<Route>();
		ruleType.setRoutes(result);
		try {
			getFactory().executeQueryStatement(
					dbms, ruleType.getClass(), "getListRoutes", new IResultSetIterator() {
						
						@Override
						public void processResultSet(ResultSet rs) throws Exception {
							while (rs.next()) {
								// Column 1 is a route type id, resolved through the session's rule
								// manager. A null script in column 2 becomes an empty RouteScript.
								int id = rs.getInt(1);
								String script = rs.getString(2);
								Route route = new Route();
								route.setType(Session.getCommonManager().getRuleManager().getRouteType(id));
								route.setScript(new RouteScript(script != null ? script : ""));
								result.add(route);
							}
						}
						
						@Override
						public void setArguments(PreparedStatement statement)
								throws SQLException {
							statement.setInt(1, ruleType.getDBID());
						}
					});
		} catch (Exception ex) {
			// Any failure, including one thrown from the row callback, is rethrown as an
			// SQLException.
			throw new SQLException(ex);
		}
	}
	
	private void saveRoutes(DBMS dbms, RuleType ruleType) throws SQLException{
		// Routes are read before the delete. A null or empty list leaves the rule with no stored
		// routes.
		List<Route> routes = ruleType.getRoutes();
		deleteRoutes(dbms, ruleType);
		if(routes != null && routes.size() > 0){
			getFactory().executeUpdateStatement(dbms, ruleType.getClass(), 
					"addRoute", new RoutesStatementArgumentIterator(routes, ruleType));
		}
	}
	
	/**
	 * Binds one insert row per route. Its position counter is never reset, so each save needs a
	 * new iterator.
	 */
	class RoutesStatementArgumentIterator implements IStatementArgumentIterator {
		
		private final List<Route> routes;
		
		private final RuleType rule;
		
		private int index = 0;
		
		RoutesStatementArgumentIterator(List<Route> routes, RuleType type){
			this.routes = routes;
			this.rule = type;
		}

		@Override
		public void setArguments(PreparedStatement statement, int i)
				throws SQLException {
			statement.setInt(1, rule.getDBID());		
			Route route = routes.get(i);
			RouteScript script = route.getScript();
			String dbInfo =  script != null ? script.toString() : "";
			// The position counts calls, not i. For routes [r0, r1] bound in order, r0 gets 0 and
			// r1 gets 1, so the stored order matches the list only if each i is bound once, in
			// ascending order.
			statement.setInt(2, index++);
			statement.setInt(3, route.getType().getDBID());
			statement.setString(4, dbInfo);
		}

		@Override
		public int size() {
			return routes.size();
		}		
	}
	
	/**
	 * A one-row batch that binds only the rule's DBID, so the rule's routes are removed in a
	 * single execution.
	 */
	private void deleteRoutes(DBMS dbms, final RuleType type) throws SQLException {
		getFactory().executeUpdateStatement(dbms, type.getClass(), "deleteRoutes", 
		new IStatementArgumentIterator() {
			@Override
			public void setArguments(PreparedStatement statement, int i)
					throws SQLException {
				statement.setInt(1, type.getDBID());
			}
			
			@Override
			public int size() {
				return 1;
			}
		});		
	}

}
