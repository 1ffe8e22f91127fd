package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;

/**
 * Таблица при формировании SQL запроса.
 * 
 * 
 */
class SelectTable {
    
    //используемая таблица
    private Table table;
    
    //AS-имя.
    private String alias;
    
    //Является ли связка таблиц жесткой (т.е.они обязательно связаны друг с другом)
    private boolean hardLink;
    
    //Каким столбцом ссылается на эту таблицу.
    private SelectColumn ref;

    
    //Для базовой таблицы
    SelectTable(Table _table) {
        // A base table has no alias and no ref, and hardLink stays false.
        table = _table;
    }
    
    //Для связанной таблицы
    SelectTable(Relation relation, SelectColumn _ref) {
      // The alias is the relation's system name, and ref is the select column that points to this
      // table.
      table = relation.getTable();
      alias = relation.getSystemName();
      hardLink = relation.isHardLink();
      ref = _ref;
    }

    boolean isHardLink() {
      return hardLink;
    }

    public Table getTable() {
      return table;
    }

    public String getAlias() {
    	return alias;
    }
    
    public SelectColumn getRef() {
      return ref;
    }
}
