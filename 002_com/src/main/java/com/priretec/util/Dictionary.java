/*
 * Reads and writes rows of a dictionary table that is looked up by name in the registry, and uses
 * the parameter map (column name to value) as the condition that picks rows. The table is resolved
 * lazily and cached until the dictionary name changes. Reads go through an extraction that is
 * always closed afterwards. Writes and deletes run inside a transaction on a connection opened
 * from the table. Callers set the dictionary and the parameters first, and also the field for the
 * single-value methods. The counter method chains one read and one write under a shared lock.
 */
package com.priretec.util;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ru.priretec.clf.Log;

public class Dictionary {
  /**
   * Modes for setValues: insert-or-update picks insert or update by whether any row matches the
   * parameters.
   */
  public static final int MODIFY_INSERT_OR_UPDATE = 0;
  public static final int MODIFY_INSERT = 1;
  public static final int MODIFY_UPDATE = 2;

  private Log logger = Log.getLogger(getClass().getName());

  /**
   * Static, so a single lock is shared by every instance; it only serializes counter updates
   * inside this JVM.
   */
  private static final Object COUNTER_LOCK = new Object();

  private String dictionary;
  private Map<String, ?> parameters = new HashMap<String, Object>();
  private String field;

  private Table table;
 
  private boolean exactSearch = false;

  public String getDictionary() {
    return dictionary;
  }

  public void setDictionary(String dictionary) {
    this.dictionary = dictionary;
    // Dropping the cached table makes the next getTable call resolve the new name.
    this.table = null;
  }

  public Map<String, ?> getParameters() {
    return parameters;
  }

  public void setParameters(Map<String, ?> parameters) {
    this.parameters = parameters;
  }

  public String getField() {
    return field;
  }

  public void setField(String field) {
    this.field = field;
  }

  /**
   * Resolves the table once and caches it; an unknown name throws on every call until a valid name
   * is set.
   */
  public Table getTable() throws Exception {
    if (table == null) {
      this.table = DictRegistry.getInstance().getTableByName(getDictionary());
      if (table == null) {
        throw new Exception("Неправильное название справочника " + dictionary);
      }
    }
    return table;
  }

  public boolean isExactSearch() {
    return exactSearch;
  }

  public void setExactSearch(boolean exactSearch) {
    this.exactSearch = exactSearch;
  }

  /**
   * Each matching row becomes one map, and the extraction is closed even when reading fails.
   */
  public List<Map<String, String>> getValues() throws Exception {
    List<Map<String, String>> result = new ArrayList<Map<String, String>>();

    Extraction extraction = createExtraction();
    try {
      extraction.reload();
      int count = extraction.getRowCount();
      for (int row = 0; row < count; row++) {
        TableRecord record = extraction.getRowAt(row);
        Map<String, String> mapValues = createMapValues(record);
        result.add(mapValues);
      }
    } finally {
      extraction.close();
    }
    return result;
  }

  /**
   * Keys are system column names, so two cells with the same system name leave only the later
   * value.
   */
  private Map<String, String> createMapValues(TableRecord record) {
    Map<String, String> mapValues = new HashMap<String, String>();
    int size = record.getCellCount();
    for (int i = 0; i<size; i++) {
      TableCell cell = record.getCellAt(i);
      String name = cell.getColumn().getSystemColumnName();
      String value = cell.getValueAsString();
      mapValues.put(name, value);
    }
    return mapValues;
  }

  private void fillTableRecord(TableRecord record, Map<String, ?> mapValue)
      throws Exception {
    for (Entry<String, ?> entry : mapValue.entrySet()) {
      TableCell cell = createCell(entry);
      record.updateCell(cell);
    }
  }

  /**
   * Returns an empty string when nothing matches; when several rows match, only the first is read.
   */
  public String getValue() throws Exception {
    Extraction extraction = createExtraction();
    try {
      extraction.reload();
      if (extraction.getRowCount() == 0)
        return "";
      TableRecord record = extraction.getRowAt(0);
      TableCell cell = record.getCell(field);
      return cell.getValueAsString();
    } finally {
      extraction.close();
    }
  }

  public void setValue(String value) throws Exception {
    Map<String, String> mapValues = new HashMap<String, String>();
    mapValues.put(field, value);
    setValues(mapValues, MODIFY_INSERT_OR_UPDATE);
  }

  /**
   * Example: in insert-or-update mode, 0 matching rows means an insert and 2 rows means only row 0
   * is updated. Update mode with 0 rows writes nothing. Insert mode inserts even when rows already
   * exist.
   */
  public Map<String, String> setValues(Map<String, ?> mapValues, int modify)
      throws Exception {
    Map<String, String> result ;
    DBMS db = getTable().openConnection();
    try {
      db.openTransaction();
      try {
        Extraction extraction = createExtraction();
        SQLDataMutator mutator = new SQLDataMutator(getTable(), db, getTable()
            .getColumns(), getTable().getColumns());
        try {
          extraction.reload();
          int size = extraction.getRowCount();
          boolean update = size > 0 &&
              (modify == MODIFY_UPDATE || modify == MODIFY_INSERT_OR_UPDATE);
          boolean insert = modify == MODIFY_INSERT ||
              size == 0 && modify == MODIFY_INSERT_OR_UPDATE;
          if (update) {
            TableRecord record = extraction.getRowAt(0);
            fillTableRecord(record, mapValues);
            mutator.updateRowAt(0, record);
            result = createMapValues(record);
          } else if (insert) {
            // The new record is filled from the parameters first, so the entries of mapValues then
            // override the same columns.
            TableRecord record = createTableRecord();
            fillTableRecord(record, mapValues);
            // The history flag is forced on only for this insert, and the finally block restores
            // it even when addRow fails.
            boolean history = getTable().isHistory();
            try {
              getTable().setHistory(true);
              mutator.addRow(record);
            } finally {
              getTable().setHistory(history);
            }
            result = createMapValues(record);
          } else {
            // Nothing is written; the result echoes the parameters overlaid by mapValues, and null
            // values are kept as null.
            result = new HashMap<String , String>();
            for (Entry<String,?> entry : getParameters().entrySet()) {
              result.put(entry.getKey(),
                         entry.getValue() != null ? entry.getValue().toString() : null);
            }
            for (Entry<String,?> entry : mapValues.entrySet()) {
              result.put(entry.getKey(),
                         entry.getValue() != null ? entry.getValue().toString() : null);
            }
          }
          // Commit is reached only when no step threw; closeTransaction runs either way.
          db.commitTransaction();
        } finally {
          mutator.close();
          extraction.close();
        }
      } finally {
        db.closeTransaction();
      }
    } finally {
      getTable().closeConnection(db);
    }
    return result;
  }

  /**
   * Deletes every row that matches the parameter condition, inside its own transaction.
   */
  public void removeRows() throws Exception {
    DBMS db = getTable().openConnection();
    try {
      db.openTransaction();
      try {
        SQLDataMutator mutator = new SQLDataMutator(getTable(), db, getTable().getColumns(), getTable().getColumns());
        try {
          ExtractCondition condition = createCondition();
          mutator.deleteRecord(condition);
          db.commitTransaction();
        } finally {
          mutator.close();
        }
      } finally {
        db.closeTransaction();
      }
    } finally {
      getTable().closeConnection(db);
    }
  }

  /**
   * Example: a stored "41" yields and writes "42". An empty or non-numeric value, including the ""
   * returned when no row exists, yields "1", which setValue then inserts.
   */
  public String getCounterValue() throws Exception {
    String rc = "1";

    synchronized (COUNTER_LOCK) {
    String value = getValue();
    int count = 1;
    try {
      count = Integer.parseInt(value) + 1;
    } catch (Exception e) {}

    rc = String.valueOf(count);
    setValue(rc);
    }

    return rc;
  }

  private Extraction createExtraction()
      throws Exception {
    ExtractCondition condition = createCondition();
    return ExtractionFactory.getInstance().extract(getTable(), condition);
  }

  private ExtractCondition createCondition()
      throws Exception {
    return new ExtractCondition(getCells(), isExactSearch());
  }

  private TableRecord createTableRecord()
    throws Exception {
    // New records are built on the table's insert columns, not on the full column list used for
    // the mutator.
    TableRecord record = new TableRecord(getTable().getInsertColumns());
    fillTableRecord(record, getParameters());
    return record;
  }

  /**
   * Builds one cell per parameter, in the map's iteration order; an unknown column name aborts the
   * call.
   */
  private List<TableCell> getCells()
    throws Exception {
    List<TableCell> cells = new ArrayList<TableCell>();
    for (Entry<String, ?> entry : getParameters().entrySet()) {
      TableCell cell = createCell(entry);
      cells.add(cell);
    }
    return cells;
  }

  private TableCell createCell(Entry<String, ?> entry) throws Exception {
    String name = entry.getKey();
    Object val = entry.getValue();
    return createCell(name, val);
  }

  /**
   * Throws for a name that is not a column of the table, so a misspelled parameter or field fails
   * instead of being ignored.
   */
  private TableCell createCell(String name, Object val) throws Exception {
    TableColumn column = getTable().getColumnByName(name);
    if (column == null) {
      throw new Exception("Неправильная колонка " + name + " в справочнике " + getTable());
    }
    if (logger.isDebugEnabled()) {
      logger.finest("create Cell(" + column.getColumnName() +") " + val);
    }
    return new TableCell(column, val);
  }
}
