package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;

import java.sql.DatabaseMetaData;

interface IQueryBuilder {
	public String getSQL();

	/**
	 * Supplies the quote string and identifier case that every name method uses, so call it before
	 * building names.
	 */
	public void setMetaData(DatabaseMetaData dmd);

	public String getQuote();

	public CharSequence getShemaTableName(Table table);

	/**
	 * @param column
	 * @return имя колонки в кавычках, в регистре, принятом в базе
	 */

	public CharSequence getSmallColumnName(TableColumn column);
	
	/**
	 * @param column
	 * @return полное имя колонки вида: SCHEMA.TABLE.COL
	 */
	public CharSequence getFullColumnName(TableColumn column);

	public CharSequence getFullColumnName(SelectTable table,
			TableColumn column);

	public CharSequence getFullColumnName(SelectColumn column);
	
	/**
	 * Returns the alias if set, else the schema-qualified name; this is what qualifies columns.
	 */
	public CharSequence getTableReference(SelectTable table);
	
	/**
	 * The form used in FROM: the table name followed by its alias, if any.
	 */
	public CharSequence getTableDeclaration(SelectTable table);

	public CharSequence getRefSourceColumn(SelectTable table);

	public CharSequence getRefTargetColumn(SelectTable table);
}
