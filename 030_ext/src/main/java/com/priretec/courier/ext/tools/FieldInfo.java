/*
 * Binds one textual reference to a place in a document and reads or writes values through it. A
 * reference can be a plain field, a "table.column", a "master:" or "slave:" pair of linked tables,
 * an "attrib." property, an "extAttrib." stored parameter, or the "_RowIndex_" pseudo-field. The
 * constructors only store the reference. setContent then resolves it against the DocContent of a
 * ContentFieldInfo into either a table and column or a DocField. Every later value call reads the
 * current row from that same ContentFieldInfo, so setContent must run first.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableColumn;
import com.priretec.courier.doc.table.TableColumnType;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class FieldInfo implements IFieldInfo
{
  /**
   * Matched case-insensitively, and only while no table is bound; it exposes the content's current
   * row as a 1-based number.
   */
  private final static String FIELD_ROWINDEX = "_RowIndex_";
  private final static String FIELD_ATTRIBUTE = "attrib.";
  /**
   * "extAttrib." does not start with "attrib.", so a reference matches at most one of the two
   * attribute prefixes.
   */
  private final static String FIELD_ATTRIBUTE_EXT = "extAttrib.";
  /**
   * Each of these prefixes is followed by two table names separated by ':', then '.' and the
   * column, for example "master:A:B.col".
   */
  private final static String FIELD_MASTER = "master:";
  private final static String FIELD_SLAVE = "slave:";
  /**
   * Supplies the DocContent and the current row index that every value access uses; it stays null
   * until setContent is called.
   */
  ContentFieldInfo content;
  private String fieldDoc;
  private String fieldDict;
  /**
   * A negative value, -1 by default, disables truncation in setValue and in the string
   * comparisons.
   */
  private int length;
  private IDocTable table;
  private DocField field;
  private String column;
  private String message;

  /**
   * Set by parseTable and never both true: slaveTable is only checked when the prefix is not
   * "master:".
   */
  private boolean masterTable;
  private boolean slaveTable;

  /**
   * @param fieldDoc поле документа:
   * поле_документа
   * таблица_документа.поле_таблицы
   * master:таблица1:таблица2.поле_таблицы
   * slave:таблица1:таблица2.поле_таблицы
   */
  public FieldInfo(String fieldDoc)
  {
    this(fieldDoc, "", -1);
  }

  //fieldDoc - поле doc на уровне поля или таблицы
  //fieldDict - поле dict на одном уровне с doc
  public FieldInfo(String fieldDoc, String fieldDict, int length)
  {
    this.fieldDoc = fieldDoc;
    this.fieldDict = fieldDict;
    this.length = length;
  }

  //xField - описание поля
  //includeFld - имена атрибутов, из которых берутся fieldDoc и fieldDict
  protected FieldInfo(Element xField, String [] includeFld)
  {
    // includeFld[0] and includeFld[1] name the XML attributes that hold the document reference and
    // the dictionary reference.
    fieldDoc = xField.getAttribute(includeFld [0]);
    fieldDict = xField.getAttribute(includeFld [1]).toUpperCase();
    String textLen = xField.getAttribute("length");
    try
    {
      // A missing attribute gives "" from getAttribute, which fails to parse and falls back to -1,
      // meaning no length limit.
      length = Integer.parseInt(textLen);
    }
    catch(NumberFormatException exc)
    {
      length = -1;
    }
    message = Message.removeFirstAndLastNewLine(XMLTools.getNodeText(xField));
  }

  protected DocContent getDocContent()
  {
    return content.getDocContent();
  }

  protected void setContent(ContentFieldInfo content)
  {
    // Clearing table, field and column first means that rebinding to another content never keeps a
    // resolution from the previous one.
    this.content = content;
    DocContent dc = getDocContent();
    table = null;
    field = null;
    column = null;
    if(dc == null || fieldDoc == null || fieldDoc.length() == 0)
      return;

    int point = indexPoint(fieldDoc);

    try
    {
      // A dotted reference is a table column unless it carries an attribute prefix; an undotted
      // one is a plain field unless it is the row-index pseudo-field.
      if(point >= 0)
      {
        if(!isAttribute()
            && !isExtAttribute())
          if(parseTable(fieldDoc, dc))
            return;
      }
      else
        if(!isRowIndex())
          if(parseField(fieldDoc, dc))
            return;
    }
    catch(Exception exc)
    {
      // Lookup failures from the repository, such as an unknown table or column, surface as an
      // unchecked exception with a localized message.
      String msg = MessagesExtUtil.getString("tools.FieldInfo.errorInitialization");
      throw new RuntimeException(msg, exc);
    }
  }

  /**
   * Trace for "master:A:B.col": tableName "master:A:B", column "col"; the prefix is stripped to
   * "A:B", both A and B are checked in the repository, and the column is bound to table B.
   */
  private boolean parseTable(String name, DocContent dc) throws ObjectNotFoundException, Exception
  {
    String tableName, columnName;
    int point = indexPoint(name);
    if(point < 0)
      return false;
    tableName = name.substring(0, point);
    columnName = name.substring(point + 1);

    int doublePoint = indexDoublePoint(tableName);
    // A name with ':' but neither prefix keeps its full text, colon included, as the table name.
    if(doublePoint >= 0)
    {
      masterTable = tableName.startsWith(FIELD_MASTER);
      slaveTable = !masterTable && tableName.startsWith(FIELD_SLAVE);
      if(masterTable || slaveTable)
      {
        tableName = tableName.substring(doublePoint + 1);
        doublePoint = indexDoublePoint(tableName);
        if(doublePoint < 0)
        {
          String msg = MessagesExtUtil.getString("tools.FieldInfo.noFindTable", new Object[] { name });
          throw new Exception(msg);
        }
        String slaveTableName = tableName.substring(0, doublePoint);
        String masterTableName = tableName.substring(doublePoint + 1);

        checkTableName(slaveTableName, dc);
        checkTableName(masterTableName, dc);

        // The second name is always the bound table: the master table for "master:" and the slave
        // table for "slave:", as getRelationTable resolves them.
        tableName = masterTableName;
      }
    }
    return parseTableColumn(tableName, columnName, dc);
  }

  private boolean parseTableColumn(String tableName, String columnName, DocContent dc) throws ObjectNotFoundException
  {
    checkTableColumnName(tableName, columnName, dc);
    table = dc.getTable(tableName);
    column = columnName;
    return true;
  }

  private boolean parseField(String name, DocContent dc) throws ObjectNotFoundException
  {
    if(fieldDoc.length() == 0)
      return false;
    int point = indexPoint(name);
    if(point >= 0)
      return false;

    // The result of the repository lookup is discarded; an unknown name throws before dc.getField
    // is reached.
    int docTypeID = dc.getType().getDBID();

    //------------------------------------------------------------------------
    // Проверка на наличие
    Repository.getInstance().findDefaultFieldByName(docTypeID, name);
    //------------------------------------------------------------------------

    field = dc.getField(name);
    return true;
  }

  // Проверка на наличие
  private void checkTableName(String tableName, DocContent dc) throws ObjectNotFoundException
  {
    int docTypeID = dc.getType().getDBID();
    Repository.getInstance().findContentByName(docTypeID, tableName).getFieldSetID();
  }

  private void checkTableColumnName(String tableName, String columnName, DocContent dc) throws ObjectNotFoundException
  {
    int docTypeID = dc.getType().getDBID();
    // Resolves the table's field set id first, because column names are looked up within that set.
    int tableSetId = Repository.getInstance().findContentByName(docTypeID, tableName).getFieldSetID();
    Repository.getInstance().findFieldByName(tableSetId, columnName);
  }

  private int indexPoint(String name)
  {
    return name.indexOf('.');
  }

  private int indexDoublePoint(String name)
  {
    return name.indexOf(':');
  }

  public ContentFieldInfo getContent()
  {
    return content;
  }

  //Метка документа
  public String getFieldDoc()
  {
    return fieldDoc;
  }

  //Метка словаря
  public String getFieldDict()
  {
    return fieldDict;
  }

  public String getMessage()
  {
    return message;
  }

  public void setValue(String value)
  {
    // Truncation happens before any dispatch: with length 3, "ABCDE" is stored as "ABC", even for
    // the row index.
    if(value != null && length >= 0)
      if(length < value.length())
        value = value.substring(0, length);

    if(isRowIndex())
    {
      try
      {
        // The value is 1-based, so "1" selects row 0; unparsable text is ignored and leaves the
        // row unchanged.
        content.setRow(Integer.parseInt(value) - 1);
      }
      catch(Exception exc){}
      return;
    }

    if(isAttribute())
    {
      setAttributeValue(value);
      return;
    }

    if(isExtAttribute())
    {
      setExtAttributeValue(value);
      return;
    }

    if(table != null)
    {
      // A negative current row writes nothing to a table.
      if(getRow() >= 0)
      {
        if(isMasterTable())
        {
          IDocTable masterTable = getMasterTable(fieldDoc);
          IDocTable slaveTable = getSlaveTable(fieldDoc);
          // The current row indexes the slave table; findMasterTableRow maps it to the linked
          // master row, and the write is skipped when no link exists (-1).
          int masterRowIndex = slaveTable.findMasterTableRow(masterTable, getRow());
          if(masterRowIndex >= 0)
            masterTable.setValue(value, masterRowIndex, column);
          return;
        }

        // Plain table columns grow on demand: with 2 rows and current row 4, addRowsTo(4) runs
        // before the write.
        if(!isSlaveTable() && getRow() >= table.getRowCount())
          table.addRowsTo(getRow());
        table.setValue(value, getRow(), column);
      }
      return;
    }

    if(field != null)
    {
      // Plain fields receive "" in place of null.
      if(value == null)
        value = "";
      field.setValue(value);
      return;
    }
  }

  public void setValue(Object value)
  {
    String fromValue = null;
    if(value instanceof String)
      fromValue = (String)value;
    else
      if(value != null)
      {
        // Generic text is the fallback, but a value that the field type's object class accepts is
        // formatted by the type itself.
        fromValue = value2String(value);

        DocFieldType type = getType();
        if(type != null)
        {
          Class<?> classType = type.getObjectClass();
          Class<?> classValue = value.getClass();
          if(classType.isAssignableFrom(classValue))
            fromValue = type.object2String(value);
        }
      }
    setValue(fromValue);
  }

  private String value2String(Object value)
  {
    // toPlainString avoids exponent notation, for example 1E+3 becomes "1000".
    return value == null ? null :
               value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() :
               value.toString();
  }

  public Object getValue()
  {
    Object value;

    // Checks follow the same precedence as setValue: row index, attribute, extended attribute,
    // table column, plain field.
    if(isRowIndex())
      value = new Integer(content.getRow() + 1);
    else
      if(isAttribute())
        value = getAttributeValue();
      else
        if(isExtAttribute())
          value = getExtAttributeValue();
        else
          if(getRow() >= 0 && isTable())
          {
            value = null;
            if(isMasterTable())
            {
              IDocTable masterTable = getMasterTable(fieldDoc);
              IDocTable slaveTable = getSlaveTable(fieldDoc);
              // Same row mapping as in setValue; an unlinked slave row reads as null.
              int masterRowIndex = slaveTable.findMasterTableRow(masterTable, getRow());
              if(masterRowIndex >= 0)
                value = masterTable.getValue(masterRowIndex, column);
            }
            else
              if(!isSlaveTable() && getRow() < table.getRowCount())
                value = table.getValue(getRow(), column);
          }
          else
            if(isField())
              value = field.getValue();
            else
              value = null;
    return value;
  }

  public String getStringValue()
  {
    Object value = getValue();
    return value != null ? value.toString() : "";
  }

  public int compareValue(Object value)
  {
    int cmp;
    Object fieldValue = getValue();
    // A null field value sorts before any non-null argument (-1), and a null argument sorts before
    // any non-null field value (1).
    if(value == null && fieldValue == null)
      cmp = 0;
    else
      if(value == null)
        cmp = 1;
      else
        if(fieldValue == null)
          cmp = -1;
        else
          if(value instanceof Comparable && fieldValue instanceof Comparable)
            cmp = ((Comparable)fieldValue).compareTo(value);
          else
            cmp = fieldValue.toString().compareTo(value.toString());
    return cmp;
  }

  public int compareStringValue(Object value)
  {
    String str1 = getStringValue();
    String str2 = value != null ? value.toString() : "";

    // Both sides are cut to length before comparing, so with length 2 "ABX" and "ABY" compare
    // equal.
    if(length >= 0)
    {
      if(str1.length() > length)
        str1 = str1.substring(0, length);
      if(str2.length() > length)
        str2 = str2.substring(0, length);
    }

    return str1.compareTo(str2);
  }

  public boolean equalsValue(Object value)
  {
    return compareValue(value) == 0;
  }

  public boolean equalsStringValue(Object value)
  {
    return compareStringValue(value) == 0;
  }

  public boolean equalsStringValue(Object value, boolean useCase)
  {
    String str1 = getStringValue();
    String str2 = value != null ? value.toString() : "";

    if(length >= 0)
    {
      if(str1.length() > length)
        str1 = str1.substring(0, length);
      if(str2.length() > length)
        str2 = str2.substring(0, length);
    }

    // Applies the same truncation as compareStringValue before the case-sensitive or
    // case-insensitive equality check.
    return useCase ? str1.equals(str2) : str1.equalsIgnoreCase(str2);
  }

  private int getRow()
  {
    return content.getRow();
  }

  public int getRowCount()
  {
    int count;

    // Non-table references count as one row.
    if(!isTable())
      count = 1;
    else
    {
      // Both branches pick the first table named after the prefix: the slave table for "master:"
      // and the master table for "slave:".
      IDocTable test = isMasterTable() ? getSlaveTable(fieldDoc) :
                       isSlaveTable()  ? getMasterTable(fieldDoc) :
                       table;
      count = test.getRowCount();
    }
    return count;
  }

  public DocFieldType getType()
  {
    DocFieldType type;
    // Column types are used only while a row is selected; otherwise the reference is looked up as
    // a field of the document type.
    if(getRow() >= 0 && table != null)
      type = (DocFieldType)(Object)getTableColumnType(table, column);
    else
      type = getDocContent().getType().getFieldType(getFieldDoc());
    return type;
  }

  //ищет колонку по имени во всех таблицах типа документа
  private TableColumnType getTableColumnType(IDocTable table, String column)
  {
    // Searches the document type's tables in iteration order and returns the first column with a
    // matching name, whatever table the reference is bound to; it returns null when nothing
    // matches.
    Iterator<DocTableInfo> itTables = getDocContent().getType().getTablesInfo();
    while(itTables.hasNext())
    {
      DocTableInfo typeTable = itTables.next();
      Iterator<ITableColumn> itColumns = typeTable.getColumns();
      while(itColumns.hasNext())
      {
        TableColumnType typeColumn = (TableColumnType)itColumns.next();
        if(typeColumn.getName().equals(column))
          return typeColumn;
      }
    }
    return null;
  }

  private boolean isRowIndex()
  {
    return table == null && fieldDoc.equalsIgnoreCase(FIELD_ROWINDEX);
  }

  public boolean isAttribute()
  {
    return fieldDoc.startsWith(FIELD_ATTRIBUTE);
  }

  public boolean isExtAttribute()
  {
    return fieldDoc.startsWith(FIELD_ATTRIBUTE_EXT);
  }

  private String getAttributeName()
  {
    // Text after the first '.', so "extAttrib.color" gives "color".
    return fieldDoc.substring(fieldDoc.indexOf('.') + 1);
  }

  /**
   * @return true если работается с основной таблицей, ссылающийся на дочерюю
   */
  public boolean isMasterTable()
  {
    return masterTable;
  }

  /**
   * @return true если работается с дочерней, на которую ссылается основная таблица
   */
  public boolean isSlaveTable()
  {
    return slaveTable;
  }

  public boolean isTableColumn()
  {
    return table != null;
  }

  public boolean isTable()
  {
    return table != null;
  }

  public boolean isCurrentTable()
  {
    return isTable() && !isMasterTable() && !isSlaveTable();
  }

  public boolean isField()
  {
    return field != null;
  }

  private String getAttributeValue()
  {
    // Property errors are logged and read as "", and failed writes below are only logged.
    DocProperties property = new DocProperties(getDocContent().getOwnedDoc());
    try
    {
      return property.getProperty(getAttributeName());
    }
    catch(Exception exc)
    {
      Msg.logStackTrace(exc);
    }
    return "";
  }

  private void setAttributeValue(String value)
  {
    DocProperties properties = new DocProperties(getDocContent().getOwnedDoc());
    try
    {
      properties.setProperty(getAttributeName(), value);
    }
    catch(Exception exc  )
    {
      Msg.logStackTrace(exc);
    }
  }

  private String getExtAttributeValue()
  {
    int docId = getDocContent().getOwnedDoc().getDBID();
    // A document whose database id is 0 is skipped: reads return "" and writes do nothing.
    if(docId == 0)
      return "";
    String name = getAttributeName();

    List<String> names = new ArrayList<String>(1);
    names.add(name);

    Object value;
    try
    {
      Map<String, Object> map = DocAttributesManager.getInstance().getParameters(docId, names);
      value = map.get(name);
    }
    catch(Exception exc)
    {
      Msg.logStackTrace(exc);
      value = null;
    }

    return value != null ? value.toString() : "";
  }

  private void setExtAttributeValue(String value)
  {
    int docId = getDocContent().getOwnedDoc().getDBID();
    if(docId == 0)
      return;

    String name = getAttributeName();

    Map<String, Object> map = new HashMap<String, Object>();
    map.put(name, value);

    try
    {
      DocAttributesManager.getInstance().setParameters(docId, map);
    }
    catch(Exception exc)
    {
      Msg.logStackTrace(exc);
    }
  }

  private IDocTable getMasterTable(String name)
  {
    return getRelationTable(name, true);
  }

  private IDocTable getSlaveTable(String name)
  {
    return getRelationTable(name, false);
  }

  private IDocTable getRelationTable(String name, boolean isMasterTable)
  {
    int indexPoint = indexPoint(name);
    if(indexPoint < 0)
      return null;

    String tableName = name.substring(0, indexPoint);
    int indexDoublePoint = indexDoublePoint(tableName);
    if(indexDoublePoint < 0)
      return null;
    boolean master = tableName.startsWith(FIELD_MASTER);
    boolean slave = !master && tableName.startsWith(FIELD_SLAVE);
    if(!master && !slave)
      return null;
    tableName = tableName.substring(indexDoublePoint + 1);
    indexDoublePoint = indexDoublePoint(tableName);
    if(indexDoublePoint < 0)
      return null;

    String firstTableName = tableName.substring(0, indexDoublePoint);
    String secondTableName = tableName.substring(indexDoublePoint + 1);

    // For "master:A:B", getMasterTable returns B and getSlaveTable returns A; for "slave:A:B",
    // master is A and slave is B. Any name that does not fit the prefix pattern yields null.
    boolean isGetFirst = isMasterTable ? slave : master;
    String findName = isGetFirst ? firstTableName : secondTableName;
    return content.getDocContent().getTable(findName);
  }

  public boolean isMaybeTable(DocContent dc)
  {
    try
    {
      // On success this leaves table, column and the master/slave flags set as a side effect; any
      // lookup failure simply reports false.
      return parseTable(fieldDoc, dc);
    }
    catch(Exception e)
    {
      return false;
    }
  }

  @Override
  public boolean isContentInfo()
  {
    return false;
  }

  @Override
  public boolean isFieldInfo()
  {
    return true;
  }
}
