package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Проверка на существование группы корреспондентов.
 *
 */
public class CheckUPFR extends AbstractCheckProc {
	/**
	 * Создание объекта класса CheckUPFR.
	 * Конструктор устанавливает имя и краткое
	 * описание процедуры.
	 */	
	public CheckUPFR(){
		super("Проверка на существование группы корреспондентов");
	}
	
	@Override
	public void init(Element element){
		super.init(element);
	}
	
	@Override
	public void checkDoc(DocContent content) throws ECheckFailed{
		// The field value is bound as a parameter rather than placed into the SQL. The check
		// fails, naming fieldName, when no AbonentGroup row has that Name.
		String value = content.getField(fieldName).getValue();
		boolean check;
		try{
			check = checkTable("SELECT * FROM AbonentGroup WHERE Name=?", value);
		}
		catch(Exception ex){
			// Database errors are rethrown as ECheckFailed rather than reported through fail.
			throw new ECheckFailed(ex);
		}
		if(!check)
			fail(content,fieldName);
	}
	
	/**
	 * Метод, непосредственно для работы с БД.
	 * @param query запрос к БД, уточняющий проверку.
	 * @return результат соответствия запроса значениям в БД.
	 * @throws SQLException выбрасывается в случае возникновения ошибок
	 * при работе с БД через DBMS.
	 */
	public boolean checkTable(String query) throws SQLException{
		DBMS db = DBMS.getSystemDBMS();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {			
			stmt = db.prepareStatement(query);
			rs = stmt.executeQuery();			
			if(!rs.next())
				return false;
			else return true;
		} 
		catch (Exception e) {
			// Any error inside the try is replaced by a bare SQLException, and the finally block
			// still closes the result set before the statement.
			throw new SQLException();
		} 
		finally {
			if(rs!=null) rs.close();
			if(stmt!=null) stmt.close();			
		}
	}

	/**
	 * Выполняет запрос с одним строковым параметром.
	 */
	private boolean checkTable(String query, String param) throws SQLException{
		DBMS db = DBMS.getSystemDBMS();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = db.prepareStatement(query);
			stmt.setString(1, param);
			rs = stmt.executeQuery();
			return rs.next();
		}
		catch (Exception e) {
			throw new SQLException();
		}
		finally {
			if(rs!=null) rs.close();
			if(stmt!=null) stmt.close();
		}
	}
}
