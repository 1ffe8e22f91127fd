/*
 * Writes a replication XML file for one correspondent by hand, building text in a StringBuffer and
 * writing it out after each event. The file is created on the first flush, replacing any existing
 * file, and the XML header and root are written before the first table element. Consecutive events
 * on one table share a table element. Unless updateAsDate is set, each table element starts with
 * deleteAll and insert events are written; with it set, inserts are dropped and no deleteAll
 * appears. close ends the root and releases the file.
 */
package com.priretec.dictionary.upgrade.reader;

import com.priretec.dictionary.extract.TableEventTypes;
import com.priretec.dictionary.extract.TableModifyEvent;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.upgrade.XMLTags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Set;

class Generator implements XMLTags, IGenerator {
  public Generator(String correspondent, boolean updateAsDate) {
    this.correspondent = correspondent;
    this.updateAsDate = updateAsDate;
    start = true;
    // Example: correspondent "B" gives upgrade_B.xml, and an empty correspondent gives
    // upgrade.xml.
    fileName = correspondent.length() == 0 ? FILENAME : "upgrade_" +
        correspondent + ".xml";
  }

  public void setAddresses(Set<String> addresses) {
    this.addresses = addresses;
    createAddressLine();
  }

  /**
   * Example: {"A", "B"} yields "{A}{B}", in the set's iteration order. A null or empty set gives a
   * null line.
   */
  private void createAddressLine() {
    if (addresses == null || addresses.isEmpty()) {
      addressesLine = null;
    }
    else {
      StringBuffer buf = new StringBuffer();
      for (String address : addresses) {
        buf.append('{').append(address).append('}');
      }
      addressesLine = buf.toString();
    }
  }

  @Override
  public String getCorrespondent() {
    return correspondent;
  }

  @Override
  public String getFileName() {
    return fileName;
  }

  /**
   * The finally block writes out buffered text even if a step throws, so partial event output
   * still reaches the file.
   */
  void generateEvent(TableModifyEvent event) throws IOException {
    Table table = event.getTable();
    assert table.getSystemName() != null;
    try {
      openNewAndClosePreviousTableTagIfNeeded(table);
      if (event.getEventType() == TableEventTypes.DeleteRecord.getID()) {
        generateDelete(event);
      }
      else if (event.getEventType() == TableEventTypes.InsertRecord.getID()) {
        if (!updateAsDate)
          generateInsert(event);
      }
      else if (event.getEventType() == TableEventTypes.UpdateRecord.getID()) {
        generateUpdate(event);
      }
    }
    finally {
      flush();
    }
  }

  /**
   * goStop closes the last table and the root and already flushes, so the second flush writes
   * nothing new.
   */
  void close() throws IOException {
    goStop();
    flush();
    if (out == null)
      return;
    out.flush();
    out.close();
  }

  /**
   * Each flush opens the file if it is not yet open, so even an empty buffer creates the file.
   */
  private void flush() throws IOException {
    getOut().print(buf);
    buf.setLength(0);
  }


  /**
   * Deletes and recreates the file, then wraps it in an auto-flushing UTF-8 PrintStream.
   */
  private PrintStream getOut() throws IOException {
    if (out == null) {
      File file = new File(fileName);
      if (file.exists()) {
        file.delete();
      }
      FileOutputStream fileStream = new FileOutputStream(file);
      out = new PrintStream(fileStream, true, "UTF-8");
    }
    return out;
  }
  /*
    <deleteAll/>
  */
  private void generateDeleteAll() {
    addTag("deleteAll");
    addLine();
  }
  /*
    <delete>
    <where>
    <field name = "name">
    </field>
    </where>
    </delete>
  */
  private void generateDelete(TableModifyEvent event) {

    addStartTag("delete");
    addLine();
    generateWhere(event.getTable().getKeyColumn(), event.getKeyValue());
    addStopTag("delete");
    addLine();
  }
  /*
    <insert>
    <field name = "">
    </field>
    </insert>
  */

  private void generateInsert(TableModifyEvent event) {
    Table table = event.getTable();
    TableRecord tableRecord = event.getData();
    // Events without data produce nothing, not even an empty tag.
    if (tableRecord != null) {
      if (addresses == null) {
        addStartTag("insert");
      }
      else {
        // Carries the brace-wrapped address list that FilterFile matches against.
        addStartTag("insert", "address", addressesLine);
      }
      addLine();
      generateRecord(table, tableRecord);
      addStopTag("insert");
      addLine();
    }
  }


  /*
  <update>
  <field name = "">
  </field>
  <where>
  <field name = "name">
  </field>
  </where>
  </update>
  */
  private void generateUpdate(TableModifyEvent event) {
    Table table = event.getTable();
    TableRecord tableRecord = event.getData();
    if (tableRecord != null) {
      if (addresses == null) {
        addStartTag("update");
      }
      else {
        addStartTag("update", "address", addressesLine);
      }
      addLine();
      generateRecord(table, tableRecord);
      generateWhere(table.getKeyColumn(), event.getKeyValue());
      addStopTag("update");
      addLine();
    }
  }

  /*
<where>
<field name="">
</field>
</where>
*/
  private void generateWhere(TableColumn keyColumn, String keyValue) {
    addStartTag("where");
    addLine();
    generateField(keyColumn, keyValue);
    addStopTag("where");
    addLine();
  }

  private void generateRecord(Table table, TableRecord record) {
    Iterator<TableColumn> i = table.getColumns().iterator();
    while (i.hasNext()) {
      TableColumn column = i.next();
      TableCell cell = record.getCell(column);
      if (!cell.isEmpty()) {
        generateField(column, cell.getValueAsString());
      }
    }
  }

  private void generateField(TableColumn column, String value) {
    addStartTag("field", "name", column.getColumnName());
    // Escapes markup and control characters, e.g. a tab becomes &#x9; and char 1 becomes &#1;.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '<')
        buf.append("&lt;");
      else
      if (c == '>')
        buf.append("&gt;");
      else
      if (c == '&')
        buf.append("&amp;");
      else
      if (c == '\"')
        buf.append("&#34;");
      else
      if (c == '\n')
        buf.append("&#xA;");
      else
      if (c == '\r')
        buf.append("&#xD;");
      else
      if (c == '\t')
        buf.append("&#x9;");
      else
      if (c < 32)
        outputCharacterReference(c);
      else
        buf.append(c);
    }
    addStopTag("field");
    addLine();
  }

  /**
   * Used for control characters other than tab, newline and carriage return, written as decimal
   * references.
   */
  private void outputCharacterReference(int charval) {
    String code = Integer.toString(charval);
    buf.append("&#").append(code).append(';');
  }

  /**
   * Checks identity, then equals. Example: T1, T1, T2 opens T1 (writing the header first), ignores
   * the second T1, then closes T1 and opens T2. Passing null closes the open table and opens
   * nothing.
   */
  private void openNewAndClosePreviousTableTagIfNeeded(Table table) throws  IOException {

    if (parentTable == table)
      return;
    if (parentTable != null) {
      if (parentTable.equals(table))
        return;
      addStopTag("table");
      addLine();
    }
    parentTable = table;

    if (table == null)
      return;
    // The header and root are written only once, before the first table.
    if (start) {
      start = false;
      goStart();
    }

    addStartTag("table", "name", table.getSystemName());
    addLine();

    if (!updateAsDate) {
      generateDeleteAll();
    }
  }

  private void addStartTag(String tagName) {
    buf.append('<').append(tagName).append('>');
  }

  private void addStartTag(String tagName, String attrName, String attrValue) {
    buf.append('<').append(tagName).append(' ').append(attrName).append(
        "=\"").append(attrValue).append("\">");
  }


  private void addStopTag(String tagName) {
    buf.append("</").append(tagName).append('>');
  }

  private void addTag(String tagName) {
    buf.append('<').append(tagName).append("/>");
  }

  private void addLine() {
    buf.append("\n");
  }

  private void goStart() throws IOException {
    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    addLine();
    addStartTag("replicate");
    addLine();
  }

  private void goStop() throws IOException {
    // close previous table tag if present
    openNewAndClosePreviousTableTagIfNeeded(null);
    addStopTag("replicate");
    flush();
  }

  private static final String FILENAME = "upgrade.xml";

  private String correspondent;
  private String fileName;
  private PrintStream out;

  // State variables
  private Table parentTable;

  private boolean updateAsDate;
  private boolean start;
  /**
   * Holds text not yet written; flush empties it.
   */
  private StringBuffer buf = new StringBuffer();

  private Set<String> addresses;
  private String addressesLine;
}
