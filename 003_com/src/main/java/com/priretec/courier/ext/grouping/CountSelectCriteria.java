package com.priretec.courier.ext.grouping;

import com.priretec.courier.app.Session;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Критерии отбора документов для подсчёта их количества.
 */
public class CountSelectCriteria {
	
	protected DBMS db;
	private List<IDocSelectCondition> conditions;
	private String query;
	
	public CountSelectCriteria() {
		db = Session.getCoreManager().getDBMS();
		// getQuery is called from the constructor, so an override must not depend on subclass
		// fields, which are still unset at that point.
		query = getQuery();
	}
	
	/**
	 * Добавляет условие отбора документов.
	 * @param condition условие отбора
	 */
	public void addSelectCondition(IDocSelectCondition condition) {
		if (conditions == null) {
			conditions = new ArrayList<>();
		}
		conditions.add(condition);
	}
	
	/**
	 * Возвращает колличество удовлетворяющее условиям выборки.
	 */
	public int getCountDoc() throws Exception {
		int countDoc = 0;
		// Parameters are bound from index 1 in the order the conditions were added. This matches
		// the order in which getSelectQuery appended their placeholders.
		PreparedStatement stmt = db.prepareStatement(getSelectQuery(query));
		try {
			
			// Подстановка значений условий отбора//
			setWhereValues(stmt, 1);
			ResultSet rs = stmt.executeQuery();
			try {
				// Only the first column of the first row is read, and no rows gives 0.
				if (rs.next()) {
					countDoc = rs.getInt(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
		return countDoc;
	}
	
	protected String getQuery() {
		return db.getQuery("CountDocExtractor.getCountDoc");
	}
	
	/*
	 * Формирует и возвращает выражение выборки документов с учетом условий отбора.
	 */
	protected String getSelectQuery(String query) {
		if (conditions == null) {
			return query;
		}
		// Each condition extends the query produced by the previous one.
		for (IDocSelectCondition condition : conditions) {
			query = condition.getSelectQuery(query);
		}
		return query;
	}
	
	/*
	 * Задает значения полей условия отбора.
	 */
	protected int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
		if (conditions == null) {
			return index;
		}
		for (IDocSelectCondition condition : conditions) {
			index = condition.setWhereValues(stmt, index);
		}
		return index;
	}
}
