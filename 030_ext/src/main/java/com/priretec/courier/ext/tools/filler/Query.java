/*
 * Runs the prepared statement named by this filler with the DBMS connection locked, and fills its
 * children once per result row. open numbers its direct QueryParam children 1, 2, ... in list
 * order; fill first sets parameters, also those inside nested groups that are not queries, then
 * executes and calls every non-parameter child for each row. The statement and result set sit in
 * fields only during fill, so QueryParam and QueryColumn descendants reach them through getOwner.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ru.priretec.clf.Importance;

/**
 * Query - запрос к БД, дочерние фильтры заполняются для каждой полученной записи
 */
class Query extends FillerGroup{

private int countReadRows;
private PreparedStatement stmt;
private ResultSet rs;

// API ----------------------------------------
void setCountReadRows(int countRows)					{ countReadRows = countRows; }

// OVERRIDE METHODS ---------------------------
/** start */
public void open(){
	super.open();
	int index = 0;
	for(Iterator it = child.iterator(); it.hasNext(); ){
		IFiller child = (IFiller)it.next();
		if(child instanceof QueryParam)
			((QueryParam)child).setIndex(++index);
	}
}

/** создание группы обьектов*/
public void fill() throws Exception{
	if(logger.isLoggable(Importance.FINE))
		logger.fine("fill " + this);
	DBMS db = Session.getCoreManager().getDBMS();
	// Захват соединения с БД
	db.lockConnection();
	try{
		stmt = db.getStatement(getName());
		try{
			fillParams();
			rs = stmt.executeQuery();
			try{
				rowInDestTable = 0;
				// The factory default of -1, used when rows is absent or not a number, is never
				// reached by the counter, so all rows are read; with rows=3 reading stops after
				// rows 0 to 2.
				while(rs.next() && rowInDestTable != countReadRows){
					fillValues();
					rowInDestTable++;
				}
			}finally{
				rs.close();
			}
		}finally{
			stmt.close();
		}
	}finally{
		// Cleared, and the connection released, even when execution throws.
		rs = null;
		stmt = null;
		db.releaseConnection();
	}
}

/** возвращает результат выполнения запроса */
protected ResultSet getResultSet(){
	return rs;
}

void fillParams() throws Exception{
	fillChilds(this, true);
}

void fillValues() throws Exception{
	fillChilds(this, false);
}

private void fillChilds(FillerGroup filler, boolean isPreOpen) throws Exception{
	for(Iterator it = filler.child.iterator(); it.hasNext(); ){
		IFiller child = (IFiller)it.next();
		if(isPreOpen){
			// параметры заполняются - это значения до выполнения запроса
			if(child instanceof QueryParam)
				child.fill();
			else if(child instanceof Query){
				// вложенный запрос заполняет свои параметры сам
			}else if(child instanceof FillerGroup)
				fillChilds((FillerGroup)child, isPreOpen);
		}else{
			// значения заполнения получаются
			if(!(child instanceof QueryParam))
				child.fill();
		}
	}
}

public String toString(){					return "query " + getName(); }

void setParamValue(int index, String value) throws SQLException{
	// Null or empty values are bound as SQL NULL of type CHAR.
	if(value == null || value.length() == 0)
		stmt.setNull(index, java.sql.Types.CHAR);
	else
		stmt.setString(index, value);
}

String getColumnValue(int index, String nameDatabase) throws SQLException{
	return index > 0? rs.getString(index) : rs.getString(nameDatabase);
}

}
