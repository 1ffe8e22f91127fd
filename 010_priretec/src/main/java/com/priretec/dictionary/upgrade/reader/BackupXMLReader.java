/*
 * Drives a SAX content handler to emit a "replicate" XML document of table contents or table
 * change events. Callers pass a set of tables, which is flattened into an ordered sequence. When
 * dependent tables are included, tables reached through related columns come before the tables
 * that refer to them. generateDocument resets the per-document state, wraps the subclass's
 * generateContent output in the root element and closes any table element left open.
 * currentTableName and tableTagIsOpened let consecutive events for one table share a single table
 * element, and records are read through an Extraction that is closed after each pass.
 */
package com.priretec.dictionary.upgrade.reader;

import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.ITableRecordProcessor;
import com.priretec.dictionary.extract.TableEventTypes;
import com.priretec.dictionary.extract.TableModifyEvent;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.upgrade.XMLTags;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class BackupXMLReader extends AbstractSAXDriver
    implements XMLTags
{

  /**
   * The default includes dependent tables.
   */
  protected BackupXMLReader() {
    this(true);
  }


  /**
   * includeDependent decides whether setTablesSet also pulls in tables reached through related
   * columns.
   */
  protected BackupXMLReader(boolean includeDependent) {
    this.includeDependent = includeDependent;
  }

  /**
   * Fetches the shared factory on first use unless one was supplied through setExtractionFactory.
   */
  protected ExtractionFactory getExtractionFactory() {
    if (extractionFactory == null) {
      extractionFactory = ExtractionFactory.getInstance();
    }
    return extractionFactory;
  }


  /**
   * Lets a factory be supplied before the first getExtractionFactory call; passing null makes the
   * next call fetch the shared instance again.
   */
  void setExtractionFactory(ExtractionFactory extractionFactory) {
    this.extractionFactory = extractionFactory;
  }


  /**
   * Null until setTablesSet has been called.
   */
  protected List getTableSequence() {
    return tableSequence;
  }


  public boolean isIncludeDependent() {
    return includeDependent;
  }


  /**
   * Rebuilds the sequence from scratch on each call, discarding any earlier one. Example: if A has
   * a column related to B and the set holds only A, with includeDependent the sequence becomes [B,
   * A].
   */
  public void setTablesSet(Set tablesSet) {
    tableSequence = new LinkedList();
    addTables(tablesSet.iterator(), new HashSet());
  }


  public boolean isContentGenerated() {
    return contentGenerated;
  }


  /**
   * Depth-first walk sharing one visited set across the recursion. A table is marked before its
   * related tables are visited, so a cycle A to B to A stops at the second A. It is appended after
   * those related tables.
   */
  private void addTables(Iterator iterator, HashSet<Table> fullTablesSet) {
    while (iterator.hasNext()) {
      Table table = (Table) iterator.next();

      // Each table is added only once; related tables go before it.
      if (shouldBeAdded(table, fullTablesSet)) {

        if (includeDependent) {
          Set relatedTables = getDepended(table);
          if (relatedTables != null && !relatedTables.isEmpty()) {
            // Iterator related tables
            addTables(relatedTables.iterator(), fullTablesSet);
          }
        }
        tableSequence.add(table);
      }
    }
  }

  /**
   * Returns true only the first time a table is seen and records it in fullTablesSet as a side
   * effect, so two calls for the same table give true, then false. Relies on Table's equals and
   * hashCode for both the list and the set.
   */
  private boolean shouldBeAdded(Table table, HashSet<Table> fullTablesSet){
    assert tableSequence != null;

    boolean result = !tableSequence.contains(table)
        && !fullTablesSet.contains(table);
    if (result) {
      fullTablesSet.add(table);
    }
    return result;
  }

  /**
   * Sticky OR: once true, the flag stays true until generateDocument resets it, so a later call
   * with false cannot clear it.
   */
  protected void setContentGenerated(boolean contentGenerated) {
    this.contentGenerated = this.contentGenerated || contentGenerated;
  }


  /**
   * Resets the state so one reader can produce several documents. The closing call after
   * generateContent covers subclasses that leave the last table element open, as generateEvent
   * does.
   */
  protected void generateDocument() throws SAXException {

	  contentGenerated = false;
	  currentTableName = null;
	  tableTagIsOpened = false;

	  // Start document
	  getContentHandler().startElement("", "replicate", "replicate", EMPTY_ATTRIBUTES);
	  generateContent();
	  generateCloseTableTagIfNeeded();
	  // end <replicate>
	  getContentHandler().endElement("", "replicate", "replicate");
  }

  /**
   * Subclasses emit their table elements here, using generateEvent or the open and close helpers.
   */
  protected abstract void generateContent() throws SAXException;

  /**
   * Sets the open flag but not currentTableName; only openNewAndClosePreviousTableTagIfNeeded
   * updates the name.
   */
  protected void generateOpenTableTag(Table table)
      throws SAXException
  {
    AttributesImpl attrs = new AttributesImpl();
    String tableSystemName = table.getSystemName();
    attrs.addAttribute("", "name", "name", "CDATA", tableSystemName);

    // <table name = "name">
    getContentHandler().startElement("", "table", "table", attrs);
    tableTagIsOpened = true;
  }

  /**
   * Does nothing when no table element is open, so calling it twice emits only one end tag.
   */
  protected void generateCloseTableTagIfNeeded() throws SAXException {
    if (tableTagIsOpened) {
      // </table>
      getContentHandler().endElement("", "table", "table");
      tableTagIsOpened = false;
    }
  }

  /**
   * An empty element placed before a table's inserts in a full dump.
   */
  protected void generateDeleteAll()
      throws SAXException
  {
    // <deleteAll>
    getContentHandler().startElement("", "deleteAll", "deleteAll", EMPTY_ATTRIBUTES);
    // </deleteAll>
    getContentHandler().endElement("", "deleteAll", "deleteAll");
  }

	/**
	 * Collects every record into one list. The extraction is closed in finally even if iteration
	 * throws, and in that case no list is returned.
	 */
	protected List<TableRecord> getAllRecords(final Table table) throws Exception {
		final List<TableRecord> result = new LinkedList<TableRecord>();
		ExtractionFactory factory = getExtractionFactory();
		Extraction extract = factory.extractAll(table);
		try {
			extract.iterateAllTableRecords(new ITableRecordProcessor(){

				@Override
				public void proceedWithNextTableRecord(TableRecord tableRecord) {
					result.add(tableRecord);
				}
				
			});
		} finally {
			extract.close();
		}
		return result;
	}

  /**
   * Streaming variant: records go straight to the processor, and the extraction is closed whether
   * iteration finishes or throws.
   */
  protected void iterateAllTableRecords(final Table table, ITableRecordProcessor recordProcessor) throws Exception {
    ExtractionFactory factory = getExtractionFactory();
    Extraction extract = factory.extractAll(table);
    try {
      extract.iterateAllTableRecords(recordProcessor);
    } finally {
      extract.close();
    }
  }

  /**
   * Makes sure the event's table element is open, then dispatches on the event type ID. Any other
   * type writes nothing but still opens the table element.
   */
  protected void generateEvent(TableModifyEvent event)
      throws SAXException
  {
    Table table = event.getTable();
    assert table.getSystemName() != null;
    openNewAndClosePreviousTableTagIfNeeded(table);

    if (event.getEventType() == TableEventTypes.DeleteRecord.getID()) {
      generateDelete(event);
    } else if (event.getEventType() == TableEventTypes.InsertRecord.getID()) {
      generateInsert(event);
    } else if (event.getEventType() == TableEventTypes.UpdateRecord.getID()) {
      generateUpdate(event);
    }
  }

  /**
   * Compares by system name. On the first call currentTableName is null, so a table element is
   * always opened. Example: events for T1, T1, T2 yield one T1 element holding two children,
   * followed by a T2 element.
   */
  private void openNewAndClosePreviousTableTagIfNeeded(Table table)
      throws SAXException
  {
    if (!table.getSystemName().equals(currentTableName)) {
      generateCloseTableTagIfNeeded();
      generateOpenTableTag(table);
      currentTableName = table.getSystemName();
    }
  }

  /**
   * A delete names the row only by its key column and key value.
   */
  private void generateDelete(TableModifyEvent event)
      throws SAXException
  {
    // <delete>
    getContentHandler().startElement("", "delete", "delete", EMPTY_ATTRIBUTES);
    Table table = event.getTable();
    generateWhere(table.getKeyColumn(), event.getKeyValue());
    // </delete>
    getContentHandler().endElement("", "delete", "delete");
  }

  protected void generateInsert(Table table, TableRecord tableRecord)
    throws SAXException
  {
    // <insert>
    getContentHandler().startElement("", "insert", "insert", EMPTY_ATTRIBUTES);
    generateRecord(table, tableRecord);
    // </insert>
    getContentHandler().endElement("", "insert", "insert");
  }

  private void generateInsert(TableModifyEvent event)
    throws SAXException
  {
    generateInsert(event.getTable(), event.getData());
  }

  /**
   * The new field values come before the where element that holds the key.
   */
  private void generateUpdate(TableModifyEvent event)
      throws SAXException
  {
    // <update>
    getContentHandler().startElement("", "update", "update", EMPTY_ATTRIBUTES);
    Table table = event.getTable();
    generateRecord(table, event.getData());
    generateWhere(table.getKeyColumn(), event.getKeyValue());

    // </update>
    getContentHandler().endElement("", "update", "update");
  }

  private void generateWhere(TableColumn keyColumn, String keyValue)
      throws SAXException
  {
    // <where>
    getContentHandler().startElement("", "where", "where", EMPTY_ATTRIBUTES);
    generateField(keyColumn, keyValue);
    // </where>
    getContentHandler().endElement("", "where", "where");
  }

  /**
   * Walks the table's columns in their defined order and writes a field only for non-empty cells,
   * so an insert carries just the populated columns.
   */
  private void generateRecord(Table table, TableRecord record)
    throws SAXException
  {
    Iterator i = table.getColumns().iterator();
    while (i.hasNext()) {
      TableColumn column = (TableColumn) i.next();
      TableCell cell = record.getCell(column);
      if (!cell.isEmpty()) {
        generateField(column, cell.getValueAsString());
      }
    }
  }

  /**
   * The value goes out as character data, so any escaping is left to whatever serializes the SAX
   * events.
   */
  private void generateField(TableColumn column, String value)
      throws SAXException
  {
    AttributesImpl attrs = new AttributesImpl();
    attrs.addAttribute("", "name", "name", "CDATA", column.getColumnName());
    // <field name = "">
    getContentHandler().startElement("","field","field", attrs);
    // value
    char[] charArray = value.toCharArray();
    getContentHandler().characters(charArray, 0, charArray.length);
    // </field>
    getContentHandler().endElement("", "field", "field");
  }

  /**
   * Gathers the tables referenced by related columns. A self-referencing column yields the table
   * itself, which shouldBeAdded then rejects because the table was already marked.
   */
  private Set getDepended(Table table) {
    Set<Table> relatedTables = new HashSet<Table>();

    Iterator iterator = table.getColumns().iterator();
    while (iterator.hasNext()) {
      TableColumn column = (TableColumn) iterator.next();
      if (column.isRelated()) {
        relatedTables.add(column.getRelation().getTable());
      }
    }
    return relatedTables;
  }

  private boolean includeDependent;
  private List<Table> tableSequence;
  private boolean contentGenerated;
  private ExtractionFactory extractionFactory;

  // State variables
  private String currentTableName;
  /**
   * True between an emitted table start tag and its end tag.
   */
  private boolean tableTagIsOpened;

  
  
  /**
   * Equal to any object whose class is exactly this reader's runtime class. No state
   * is compared.
   */
  @Override
  public boolean equals(Object obj) {
    return this == obj || (obj != null && getClass() == obj.getClass());
  }

  /**
   * Class-based to stay consistent with equals, so every instance of one subclass lands in the
   * same hash bucket.
   */
  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  
}
