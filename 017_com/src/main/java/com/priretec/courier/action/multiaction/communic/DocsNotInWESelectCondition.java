package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Класс описывающий правила фильтрации документов
 * в процессе выбора их из БД
 */
public class DocsNotInWESelectCondition implements IDocSelectCondition
{
	/** Имя поля с идентификатором документа в ВЭ */
	public static final String ATTRIB_WE_DOC_ID = "WE_DOC_ID";
	
	private DocAttributesManager attributesManager = DocAttributesManager.getInstance();
	
	/**
	 * Возвращает окончание строки запроса для включения предиката в фильтрацию документов.
	 * Отбираются документы, для которых нет записи в таблице атрибутов.
	 * 
	 * @param query частично составленный запрос, содержащий основную часть с предикатом WHERE
	 * @return законченную строку запроса с условием
	 */
	public String getSelectQuery(String query) {
		// Every document is checked against the attribute table supplied by the manager.
		String tableName = attributesManager.getTableName();
		StringBuffer sb = new StringBuffer(query);
		
		// Begins with AND, so the incoming query must already end inside a WHERE clause. The
		// subquery is correlated on Doc.ID, so the outer query must name the document table Doc.
		sb.append(" AND NOT EXISTS (SELECT ").append(ATTRIB_WE_DOC_ID);
		sb.append(" FROM ").append(tableName);
		sb.append(" WHERE ").append(tableName).append(".DocID=Doc.ID )");
		
		return sb.toString();
	}

	/**
	 * Binds no parameters, so the next condition binds from the same index.
	 */
	public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
		return index;
	}
}
