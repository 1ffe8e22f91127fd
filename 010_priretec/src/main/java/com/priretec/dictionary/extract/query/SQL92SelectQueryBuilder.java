/*
 * Builds a SELECT in SQL-92 form. Explicit joins are nested in FROM in table order, the extract
 * conditions follow as an AND-ed WHERE clause, and the order clause comes last.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.Table;

import java.util.Iterator;

/**
 * Чтобы однообразно строить реляционные выборки можно пользоваться как 
 * ANSI SQL-89, так и ANSI SQL-92.
 * Вот реализация для ANSI SQL-92
 */

class SQL92SelectQueryBuilder extends SelectQueryBuilder {
  SQL92SelectQueryBuilder(Table _table) {
    super(_table);
  }

  /**
   * Recursively writes tables 0 through index. Each table after the first becomes INNER JOIN for a
   * hard link or LEFT JOIN otherwise, ON its ref source equal to its key.
   */
  protected void appendJoin(StringBuffer result, int index) {
    // Index 0 writes only the first table. Index 1 joins table 1 directly onto it with no
    // parentheses.
    if (index <= 1) {
      SelectTable table = tables.get(0);
      result.append(getTableDeclaration(table));
      if (index == 0) {
        return;
      }
    } else {
      // For three tables the result is (A JOIN B ON ...) JOIN C ON ..., so each join applies to
      // the result of the ones before it.
      result.append('(');
      appendJoin(result, index - 1);
      result.append(')');
    }

    SelectTable table = tables.get(index);
    result.append(table.isHardLink() ? " INNER JOIN " : " LEFT JOIN ");

    result.append(getTableDeclaration(table));
    result.append(" ON ");

    result.append(getRefSourceColumn(table));
    result.append('=');
    result.append(getRefTargetColumn(table));
  }

  public String getSQL() {
    StringBuffer result = new StringBuffer("SELECT ");

    Iterator<SelectColumn> i = columns.iterator();
    while (i.hasNext()) {
      SelectColumn column = i.next();
      result.append(getFullColumnName(column));
      if (i.hasNext())
        result.append(',');
    }

    result.append(" FROM ");
    appendJoin(result, tables.size() - 1);

    if (!conditions.isEmpty()) {
      result.append(" WHERE ");

      Iterator<ExtractCondition> i1 = conditions.iterator();
      while (i1.hasNext()) {
        appendWhereCondition(result, i1.next());
        if (i1.hasNext())
          result.append(" AND ");
      }
    }
    appendOrderClause(result);
    return result.toString();
  }
}
