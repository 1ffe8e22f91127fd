/*
 * An ordered list of a table's columns with lookups built on demand: by system name ignoring case,
 * the first key column, and the column that carries a named relation. The name map and the key
 * column are transient caches. setColumns clears them, but changes made through the list returned
 * by getColumns do not. getEditableColumns and getSearchableColumns build new lists through
 * filtering iterators and share the same TableColumn objects.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.model.iterators.AllColumnsIterator;
import com.priretec.dictionary.model.iterators.EditableColumnsIterator;
import com.priretec.dictionary.model.iterators.SearchableColumnsIterator;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

/**
 * Список полей таблицы.
 */
public class ColumnList implements Iterable<TableColumn> {
    
    //Список полей таблицы.
    private List<TableColumn> columns = new ArrayList<TableColumn>();
    
    /**
     * Map используется для поиска по имени.
     * Map целиком не имеет смысла записывать в XML
     */
    private transient Map<String,TableColumn> columnMap;
    
    private transient TableColumn keyColumn;

    private transient boolean keyColumnChecked;
    
    public ColumnList() {
    }
    
    /**
     * Copies every element the iterator yields, in order.
     */
    public ColumnList(Iterator<TableColumn> it) {
      while(it.hasNext())
        columns.add(it.next());
    }

    /**
     * JDBC metadata columns are numbered from 1 up to count inclusive, so a three-column result
     * gives indexes 1, 2 and 3.
     */
    public ColumnList(Table table, ResultSetMetaData metaData) throws Exception {
      int count = metaData.getColumnCount();
      for(int index=1; index<=count; index++)
          columns.add(new TableColumn(table,metaData,index));
    }

    void assignTable(Table table) {
      assignTable(table, null);
    }

    /**
     * Passes the table and alias on to every column; the one-argument form passes a null alias.
     */
    void assignTable(Table table, String alias) {
        Iterator<TableColumn> iter = columns.iterator();
        while (iter.hasNext()) {
            TableColumn tableColumn = iter.next();
            tableColumn.assignTable(table, alias);
        }
    }
    
    public Iterator<TableColumn> iterator() {
        return columns.iterator();
    }
    
    public boolean contains(TableColumn column) {
	      return columns.contains(column);
	  }

    @XmlElement(name="column")
    public List<TableColumn> getColumns() {
        return columns;
    }
    
    public void setColumns(List<TableColumn> columns) {
        this.columns = columns;
        this.keyColumnChecked = false;
        this.keyColumn = null;
        this.columnMap = null;
    }

    /**
     * The result is cached even when no key column exists, so null keeps being returned without
     * another scan until setColumns resets the flag. Only the first key column found is kept.
     */
    TableColumn getKeyColumn() {
      if (!keyColumnChecked) {
            Iterator<TableColumn> iter = columns.iterator();
            while (iter.hasNext()) {
                TableColumn column = iter.next();
                if (column.isKey()) {
                  keyColumn = column;
                  break;
                }
            }
            keyColumnChecked = true;
        }
        return keyColumn;
    }


    /**
     * Both the stored names and the lookup name are upper-cased, so "id" finds a column named
     * "ID". If two names become equal after upper-casing, the later one wins.
     */
    public TableColumn getColumnByName(String columnName) {
        if (columnMap==null) {
            columnMap = new HashMap<String,TableColumn>();
            Iterator<TableColumn> i = new AllColumnsIterator(columns);
            while(i.hasNext()) {
                TableColumn column = i.next();
                columnMap.put(column.getSystemColumnName().toUpperCase(),column);
            }
        }
        return columnMap.get(columnName.toUpperCase());
    }

    /**
     * Returns the first related column whose relation system name matches exactly, case-sensitive.
     * Otherwise throws EUnknownRelation naming the owner table.
     */
    TableColumn getColumnForRelation(Table owner, String name) throws EUnknownRelation {
        Iterator<TableColumn> i = columns.iterator();
        while(i.hasNext()) {
            TableColumn column = i.next();
            if(column.isRelated()) {
                Relation relation = column.getRelation();
                if(relation.getSystemName().equals(name))
                    return column;
            }
        }
        throw new EUnknownRelation(owner,name);
    }
    
    /**
     * Возвращает список доступных для редактирования полей таблицы.
     * 
     * @return
     */
    public ColumnList getEditableColumns() {
        return new ColumnList(new EditableColumnsIterator(columns));
    }
  
    public ColumnList getSearchableColumns() {
    	return new ColumnList(new SearchableColumnsIterator(columns));
    }
    
}
