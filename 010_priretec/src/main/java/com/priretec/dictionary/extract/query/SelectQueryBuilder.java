/*
 * Collects the columns and tables for a SELECT over a dictionary table and its linked tables, and
 * writes the WHERE and ORDER BY pieces and the prepared-statement arguments. The dialect subclass
 * supplies getSQL. The constructor walks the main table's columns. Each related column adds a
 * SelectTable for its relation and recurses into that relation's columns, so tables starts with
 * the main table and lists linked tables depth-first. originalColumns maps each dictionary column
 * to its SelectColumn so that conditions and sort entries can resolve qualified names. The WHERE
 * text and setSQLArguments walk conditions and cells in the same order, because placeholders are
 * numbered by position.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.OrderByColumn;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.SortingOrder;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TypeCastException;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Базовый класс для создания SELECT-запросов SQL.
 * 
 *
 */
public abstract class SelectQueryBuilder extends QueryBuilder {
    //Столбцы запроса
    protected List<SelectColumn> columns = new ArrayList<SelectColumn>();

    /**
     * Lookup from a dictionary column to its select column, used by conditions and ordering. If
     * equal columns are reached twice, the later put replaces the earlier mapping.
     */
    protected Map<TableColumn,SelectColumn> originalColumns = new HashMap<TableColumn,SelectColumn>();
    
    //Сами таблицы
    protected List<SelectTable> tables = new ArrayList<SelectTable>();

    //и условия для каждой из таблиц
    protected List<ExtractCondition> conditions = new ArrayList<ExtractCondition>();
    
    //Сортировка результата
    protected SortingOrder order;

    /**
     * Columns are collected first and the table's default order is applied afterwards; setOrderBy
     * can replace that order later.
     */
    SelectQueryBuilder(Table mainTable) {
      addSelectColumns(new SelectTable(mainTable), mainTable.getColumns().iterator());
      setOrderBy(mainTable.getDefaultOrder());
    }

    private void addSelectColumns(SelectTable table, Iterator<TableColumn> iter) {
      tables.add(table);
      while (iter.hasNext()) {
        TableColumn column = iter.next();
        addSelectColumn(table,column);
      }
    }
    
    /**
     * A related column is followed at once by its relation table's columns, so linked columns come
     * right after the column that refers to them in the columns list.
     */
    private void addSelectColumn(SelectTable table, TableColumn column) {
        SelectColumn scolumn = new SelectColumn(column, table);
        columns.add(scolumn);
        originalColumns.put(column, scolumn);        
        
        //Чтобы получить отображение в символьную строку
        //надо дополнить линкованные таблицы
        if (column.isRelated()) {
          Relation relation = column.getRelation();
          SelectTable rtable = new SelectTable(relation,scolumn);
          addSelectColumns(rtable, relation.getColumns().iterator());
        }
    }

    /**
     * Метод для добавления условий в выборку.
     * 
     * @param condition
     */
    void addSelectCondition(ExtractCondition condition) {
        conditions.add(condition);
    }

    /**
     * Метод сортировки записей.
     */
    void setOrderBy(SortingOrder _order) {
        order = _order;
    }

    @Override
    public abstract String getSQL();
    
    /**
     * Добавление в запрос условий выборки.
     * 
     * @param result
     * @param condition
     */
    protected void appendWhereCondition(StringBuffer result, ExtractCondition condition) {
        // Cells are joined with AND. A condition with no cells appends nothing at all.
        Iterator<TableCell> i = condition.cellsIterator();
        while (i.hasNext()) {
          appendWhereCondition(result, i.next(), condition.isExactSearch());
          if (i.hasNext()) result.append(" AND ");
        }
    }
    
    /**
     * Throws if the cell's column was not collected from the main table or a linked table.
     * Example: the value "abc" on a like-search column with exactSearch false writes "name LIKE
     * ?", and later binds "%abc%". A null value writes IS NULL and takes no placeholder.
     */
    protected void appendWhereCondition(StringBuffer result, TableCell cell, boolean exactSearch) {
        TableColumn column = cell.getColumn();
        SelectColumn scolumn = originalColumns.get(column);
        if(scolumn==null)
          throw new IllegalArgumentException(Messages.getString("SelectQueryBuilder.columnOfAnotherTableWasUsed")+column.getSystemColumnName()+")"); //$NON-NLS-1$ //$NON-NLS-2$

        Object value = cell.getValue();
        result.append(getFullColumnName(scolumn));
        if (value==null) {
          result.append(" IS NULL"); //$NON-NLS-1$
        } else
          if (!exactSearch && column.isLikeSearch()) {
            result.append(" LIKE ?"); //$NON-NLS-1$
          } else {
            result.append("=?"); //$NON-NLS-1$
          }
    }

    /**
     * Метод для добавления упорядочивания выборки.
     *  
     * @param result
     */
    protected void appendOrderClause(StringBuffer result) {
        // A null or empty order writes no ORDER BY. Entries are separated by commas, e.g. "a ASC,b
        // DESC".
        if (order!=null && !order.isEmpty()) {
          result.append(" ORDER BY "); //$NON-NLS-1$
          Iterator<OrderByColumn> i = order.getOrderList().iterator();
          while (i.hasNext()) {
            OrderByColumn orderByColumn = i.next();
            appendOrder(result, orderByColumn);
            if (i.hasNext()) result.append(',');
          }
        }
    }

    protected void appendOrder(StringBuffer result, OrderByColumn orderByColumn) {
      SelectColumn scolumn = originalColumns.get(orderByColumn.getColumn());
      result.append(getFullColumnName(scolumn));
      result.append(orderByColumn.isAscending() ? " ASC":" DESC"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Установка SQL-параметров.
     * 
     * @param ps
     * @throws Exception
     */
    void setSQLArguments(PreparedStatement ps) throws Exception {
        // JDBC parameter indexes start at 1. The returned index is carried across conditions, so
        // two conditions with two and one non-null cells fill 1, 2, then 3.
        int index = 1;
        Iterator<ExtractCondition> i = conditions.iterator();
        while (i.hasNext()) {
          ExtractCondition condition = i.next();
          index = setSQLArguments(ps, index, condition);
        }
    }

    protected int setSQLArguments(PreparedStatement ps, int index, ExtractCondition condition) throws Exception {
        int result = index;
        Iterator<TableCell> i = condition.cellsIterator();
        while (i.hasNext()) {
          TableCell cell = i.next();
          result = setSQLArguments(ps, result, cell,condition.isExactSearch());
        }
        return result;
    }

    protected int setSQLArguments(PreparedStatement ps, int index, TableCell cell, boolean exactSearch) throws Exception {
        int result = index;
        TableColumn column = cell.getColumn();
        Object value = cell.getValue();
        // Null values were written as IS NULL, so nothing is bound and the index does not advance.
        if (value != null) {
          if(!exactSearch && column.isLikeSearch())
            value = "%"+cell.getValueAsString()+"%"; //$NON-NLS-1$ //$NON-NLS-2$
          try {
            ps.setObject(result++, value);
          } catch (Exception exc) {
          	Msg.logStackTrace(exc);
                throw new TypeCastException(Messages.getString("SelectQueryBuilder.typesInconsistencyInBDAndDictionary")
                                                +column.getTable().getSystemName()+Messages.getString("SelectQueryBuilder._field_")+column.getColumnName()+Messages.getString("SelectQueryBuilder._dataType_")
                                                +column.getSqlTypeName()+Messages.getString("SelectQueryBuilder._value_")+value, exc); //$NON-NLS-1$ //$NON-NLS-2$
          }
        }
        return result;
    }

    
    /**
     * Always asks for a scroll-sensitive cursor type.
     */
    public int getScrollableResultSetType() {
    	return ResultSet.TYPE_SCROLL_SENSITIVE;
    }
    
    /**
     * Updatable concurrency only when update is true; otherwise read-only.
     */
    public int getScrollableResultSetConcurrency(boolean update) {
    	return update ?	ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
    }

}
