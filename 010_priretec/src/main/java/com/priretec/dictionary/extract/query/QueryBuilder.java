/*
 * Shared identifier formatting for query builders. It reads the quote string and identifier case
 * from JDBC metadata, then renders schema and table names, column names and alias-aware column
 * references with that quoting and case. setMetaData has to run before the name methods: until
 * then the quote is null and names keep their given case. Join references take a joined table's
 * source column from its ref and its target from the table's key column.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;

abstract class QueryBuilder implements IQueryBuilder {
  /**
   * Quote string from metadata; it is set to empty if reading the metadata throws.
   */
  private String quote;
  /**
   * Case flags from metadata; upper case is checked first when both are set.
   */
  private boolean upperCase;
  private boolean lowerCase;

  public String getQuote() {
    return quote;
  }

  public void setMetaData(DatabaseMetaData dmd) {
    try {
      quote = dmd.getIdentifierQuoteString();
      upperCase = dmd.storesUpperCaseIdentifiers();
      lowerCase = dmd.storesLowerCaseIdentifiers();
    } catch (SQLException e) {
      quote = "";
    }
  }

  /**
   * Example with quote " and upper-case storage: schema app and table item give "APP"."ITEM". A
   * null or empty schema gives just "ITEM". Each call returns a new builder.
   */
  public CharSequence getShemaTableName(Table table) {
    String shema = table.getShemaName();
    StringBuilder sb = new StringBuilder();
    String tableName = changeStoreIdentifiers(table.getTableName());
    sb.append(getQuote());
    if (shema != null && shema.length() > 0) {
      shema = changeStoreIdentifiers(table.getShemaName());
      sb.append(shema).append(getQuote()).append('.').append(getQuote());
    }
    sb.append(tableName).append(getQuote());
    return sb;
  }

  /**
   * Returns the name unchanged when the database stores mixed-case identifiers.
   */
  private String changeStoreIdentifiers(String name) {
    String result = name;
    if (upperCase)
      result = name.toUpperCase();
    else if (lowerCase)
      result = name.toLowerCase();
    return result;
  }

  public CharSequence getSmallColumnName(TableColumn column) {
    StringBuilder sb = new StringBuilder();
    String columnName = changeStoreIdentifiers(column.getColumnName());
    sb.append(getQuote()).append(columnName).append(getQuote());
    return sb;
  }

  /**
   * Always qualifies the column with the schema-qualified table name and ignores any alias, e.g.
   * "APP"."ITEM"."NAME".
   */
  public CharSequence getFullColumnName(TableColumn column) {
    StringBuilder sb = new StringBuilder();
    Table table = column.getTable();

    CharSequence tableName = getShemaTableName(table);
    CharSequence columnName = getSmallColumnName(column);
    sb.append(tableName).append('.').append(columnName);
    return sb;
  }

  /**
   * Uses the alias when the select table has one, so the column matches how the table is declared
   * in FROM.
   */
  public CharSequence getFullColumnName(SelectTable table, TableColumn column) {
    StringBuilder sb = new StringBuilder();
    CharSequence tableName = getTableReference(table);
    CharSequence columnName = getSmallColumnName(column);
    sb.append(tableName).append('.').append(columnName);
    return sb;
  }

  public CharSequence getFullColumnName(SelectColumn column) {
    return getFullColumnName(column.getTable(), column.getColumn());
  }

  /**
   * @param table
   * @return имя таблицы либо запросный синоним
   */
  public CharSequence getTableReference(SelectTable table) {
    // A null or empty alias falls back to the quoted schema-qualified name.
    String alias = table.getAlias();
    return (alias == null || alias.length() == 0) 
        ? getShemaTableName(table.getTable()) : alias;
  }

  /**
   * Produces the FROM entry: the table name, then a space and the alias if there is one, e.g.
   * "APP"."ITEM" i.
   */
  public CharSequence getTableDeclaration(SelectTable table) {
    String alias = table.getAlias();
    CharSequence tableName = getShemaTableName(table.getTable());
    if (alias == null || alias.length() == 0)
      return tableName;
    StringBuilder sb = new StringBuilder();
    sb.append(tableName).append(' ').append(alias);
    return sb;
  }

  /**
   * Takes the source table and column from the table's ref and qualifies that column with the
   * source table's alias or name.
   */
  public CharSequence getRefSourceColumn(SelectTable table) {
    SelectTable srcTable = table.getRef().getTable();
    TableColumn srcColumn = table.getRef().getColumn();
    return getFullColumnName(srcTable, srcColumn);
  }

  /**
   * The target side is the joined table's key column. A table without one fails with a
   * RuntimeException whose localized message names the table.
   */
  public CharSequence getRefTargetColumn(SelectTable table) {
    TableColumn column = table.getTable().getKeyColumn();
    if (column == null)
      throw new RuntimeException(
          MessageFormat.format(
              Messages
                  .getString("SelectTable.keyFieldAbsenceInSecondaryTable"),
              table.getTable()));
    CharSequence tableName = getTableReference(table);
    CharSequence columnName = getSmallColumnName(column);
    StringBuilder sb = new StringBuilder();
    sb.append(tableName).append('.').append(columnName);
    return sb;
  }
}
