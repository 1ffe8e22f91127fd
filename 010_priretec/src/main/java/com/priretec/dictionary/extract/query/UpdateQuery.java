/*
 * Builds and runs a parameterized UPDATE that sets a fixed list of columns on one table and
 * filters the rows with an ExtractCondition. execute first passes the condition to setCondition,
 * which stores it and calls the inherited updateQuery. It then binds the data values from index 1
 * in updateColumns order, and the WHERE values continue after them. Both the WHERE text and
 * setWhereArguments skip placeholders for null cells, so the indexes stay aligned. The table, ps
 * and getSqlBuilder members come from SQLQuery.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.model.TypeCastException;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.Types;
import java.util.Iterator;

public class UpdateQuery extends SQLQuery {

    /**
     * The most recent condition. appendWhereClause builds the WHERE text from it.
     */
    protected ExtractCondition lastCond;
    
    protected ColumnList updateColumns;
    
    /**
     * Создание запроса для обновления всех полей, доступных для корректировки
     * 
     * @param _table таблица
     * @param _db установленное соединение
     */
    public UpdateQuery(Table _table, DBMS _db) {
    	this(_table, _db, _table.getUpdateColumns());
    }
    
    /**
     * Установка SQL запроса 
     * 
     * @param _table таблица
     * @param _db установленное соединение
     * @param _updateColumns набор обновляемых полей
     */
    public UpdateQuery(Table _table, DBMS _db, ColumnList _updateColumns) {
        super(_db);
        table = _table;
        updateColumns = _updateColumns;
    }

    /**
     * A null condition is ignored: lastCond keeps its previous value and updateQuery is not
     * called.
     */
    protected void setCondition(ExtractCondition cond) throws Exception {
        if(cond!=null) {
          lastCond = cond;
          updateQuery();
        }
    }

    /**
     * Печатает столбец с указанием
     * операции (например, =?).
     * 
     * @param result
     * @param columns
     * @param columnName
     * @param columnAdd
     */
    protected void appendSQLColumnList(StringBuffer result, ColumnList columns, boolean columnName, String columnAdd) {
        // With columns A and B, columnName true and columnAdd "=?", this writes "A=?,B=?".
        Iterator<TableColumn> i = columns.iterator();
        while (i.hasNext()) {
            TableColumn column = i.next();
            if (columnName) result.append(getSqlBuilder().getSmallColumnName(column));
            if (columnAdd!=null) result.append(columnAdd);
            if (i.hasNext()) result.append(',');
        }
    }
    
    protected void appendWhereClause(StringBuffer result) {
      // With no condition or an empty one, no WHERE is written, so the UPDATE applies to every
      // row.
      if (lastCond==null || lastCond.isEmpty()) return;
      
      result.append(" WHERE "); //$NON-NLS-1$
      Iterator<?> i = lastCond.cellsIterator();
      while (i.hasNext()) {
          TableCell cell = (TableCell)i.next();
          appendWhereCondition(result, cell);
          if (i.hasNext()) result.append(" AND "); //$NON-NLS-1$
      }
  }

  private void appendWhereCondition(StringBuffer result, TableCell cell) {
          // Uses the plain column name, while SET uses getSmallColumnName from the SQL builder.
          result.append(cell.getColumn().getColumnName());
          Object value = cell.getValue();
          if(value!=null)
            result.append("=?"); //$NON-NLS-1$
          else
            result.append(" IS NULL "); //$NON-NLS-1$
  }

    @Override
    protected String getInternalSQL() {
        StringBuffer result = new StringBuffer("UPDATE "); //$NON-NLS-1$
        result.append(getSqlBuilder().getShemaTableName(table));
        result.append(" SET "); //$NON-NLS-1$
        appendSQLColumnList(result,updateColumns,true,"=?"); //$NON-NLS-1$
        appendWhereClause(result);
        return result.toString();
    }

    /**
     * A null cell or a null value is bound as a VARCHAR NULL, so every update column always takes
     * one placeholder. On a failed bind with a null cell, the message shows null for the name,
     * type and table.
     */
    protected int setSQLArgument(TableCell cell, int index) throws Exception {
        Object value = cell==null ? null : cell.getValue();
        int result = index;
        if (value == null) {
          ps.setNull(result++, Types.VARCHAR);
        } else {
          try {
            ps.setObject(result++, value);
          } catch (Exception exc) {
          	Msg.logStackTrace(exc);
            String columnName=null;
            String sqlTypeName=null;
            String systemName=null;
            if(cell!=null) {
               TableColumn column = cell.getColumn();
               columnName  = column.getColumnName();
               sqlTypeName = column.getSqlTypeName();
               systemName  = column.getTable().getSystemName();
            }
            throw new TypeCastException(Messages.getString("UpdateQuery.dataTypesInconsistencyInBDAndDictionary")
                    +systemName+Messages.getString("UpdateQuery._field_")+columnName+Messages.getString("UpdateQuery._dataType_")
                    +sqlTypeName+Messages.getString("UpdateQuery._value_")+value, exc); //$NON-NLS-1$
          }
        }
        return result;
    }

    protected int setDataArguments(ColumnList columns, TableRecord data, int index) throws Exception {
        int result = index;
        Iterator<TableColumn> i = columns.iterator();
        while (i.hasNext()) {
            TableColumn column = i.next();
            result = setSQLArgument(data.getCell(column), result);
        }
        return result;
    }

    /**
     * Binds only non-null cells, matching "=?" versus IS NULL in appendWhereCondition.
     */
    protected int setWhereArguments(ExtractCondition cond, int index) throws Exception {
        int result = index;
        if(!cond.isEmpty()) {
          Iterator<?> i = cond.cellsIterator();
          while (i.hasNext()) {
            TableCell cell = (TableCell)i.next();
            if(cell.getValue()!=null)
              result = setSQLArgument(cell, result);
          }
        }
        return result;
    }

    /**
     * Последовательное выполнение всех запросов.
     * Условия и данные отдельно задаются,
     * поэтому необходимо сначала подготовить
     * аргументы.
     * 
     * @param data
     * @param cond
     * @return
     * @throws Exception
     */
    public int execute(TableRecord data, ExtractCondition cond) throws Exception {
        // The condition must be set before binding so that the statement matches it. With three
        // update columns, the data takes indexes 1 to 3 and the WHERE values start at 4. Returns
        // the executeUpdate row count.
        setCondition(cond);
        int index = setDataArguments(updateColumns, data, 1);
        setWhereArguments(cond, index);
        return ps.executeUpdate();
    }

}
