/*
 * Chooses a QueryBuilder by reflection, based on the SQL type of the current session's DBMS.
 */
package com.priretec.courier.ext.tools.query;

import com.priretec.courier.app.Session;
import com.priretec.util.Msg;

public class QueryBuilderFactory	{
	
	public QueryBuilderFactory()	{
	}
	
	public QueryBuilder getQueryBuilder()	{
		QueryBuilder queryBuilder;
		// With SQL type Oracle the name becomes
		// com.priretec.courier.ext.tools.query.OracleQueryBuilder, so the class must be in this
		// package and have a no-argument constructor.
		String commonSQLType = Session.getCoreManager().getDBMS().getSQLType();
		String className = QueryBuilderFactory.class.getPackage().getName() + 
				'.' + commonSQLType + "QueryBuilder";
		try	{
			Class instClass = Class.forName( className );
			queryBuilder = (QueryBuilder) instClass.newInstance();
		}catch ( Exception e )	{
			// Any failure, such as a missing class or one that is not a QueryBuilder, is logged
			// and alerted, and the SQL89 builder is returned so callers always get a builder.
			Msg.logStackTrace( e );
			Msg.message( Msg.ALERT, "Ошибка загрузки класса " + className + ": " + e );
			queryBuilder = new SQL89QueryBuilder();
		}	
		return queryBuilder;
	}
}
