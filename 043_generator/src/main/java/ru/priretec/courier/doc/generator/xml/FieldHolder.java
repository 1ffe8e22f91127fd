/*
 * Describes one generated field (its name, a type keyword, initial value text and an increment
 * flag) and writes a value derived from these into a document. FieldListReader builds these
 * holders, sets the initial value when the field element closes, and adds row mappings.
 * setValueForDoc fills a plain field for each generated document. A holder named extraction
 * instead copies values from another document into a new table row through its
 * ExtractionFieldHolder list.
 */
package ru.priretec.courier.doc.generator.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.contents.DocTableContent;
import com.priretec.courier.doc.table.IDocTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FieldHolder {

  public static final String EXTRACTION_NAME = "extraction";

  private String name;
  private String initialValue;
  private String type;
  private boolean increment;
  private List<ExtractionFieldHolder> extractionFields;

  public FieldHolder(String name, String type, boolean increment) {
    this.name = name;
    this.type = type;
    this.increment = increment;
  }

  public void setInitialValue(String initialValue) {
    this.initialValue = initialValue;
  }

  // Appends a row to the first table of doc and fills it from the fields of tableDoc
  public void setTableValueForDoc(Doc doc, Doc tableDoc) {
    DocContent content = doc.getContent();
    DocTableContent tables = content.getTables();
    IDocTable iDocTable = tables.iterator().next();
    // The count is read before rows are added, so it is the index of the appended row; a table
    // with 3 rows gets its new row at index 3.
    int rowCount = iDocTable.getRowCount();
    for (ExtractionFieldHolder fieldHolder : extractionFields) {
      iDocTable.addRowsTo(rowCount);
      fieldHolder.setTableValue(iDocTable, rowCount, tableDoc);
    }
  }

  /**
   * Does nothing when the document has no field with this holder's name. count is the generated
   * document's sequence number and is added only when increment is set.
   */
  public void setValueForDoc(Doc doc, int count) {
    if (doc.getContent().getFields().have(name)) {
      DocField field = doc.getField(name);
      StringBuffer valuetoSet = new StringBuffer(1);
      // For int, initialValue 10 with count 2 and increment gives 12; a non-numeric or missing
      // initialValue throws NumberFormatException.
      if ("int".equals(type)) {
        int value = Integer.parseInt(initialValue);
        valuetoSet.setLength(0);
        if (increment) {
          value += count;
        }
        valuetoSet.append(value);
      } else if("double".equals(type)) {
        // For double the sum is printed in Java double form, so 10 with count 2 and increment
        // gives 12.0.
        double value = Double.parseDouble(initialValue);
        valuetoSet.setLength(0);
        if (increment) {
          value += count;
        }
        valuetoSet.append(value);
      } else if("char".equals(type)) {
        // For char the count is appended after a space, so Item with count 2 gives Item 2.
        valuetoSet.append(initialValue);
        if (increment) {
          valuetoSet.append(' ');
          valuetoSet.append(count);
        }
      } else if("date".equals(type)) {
        // For date, initialValue is the SimpleDateFormat pattern and the current time is
        // formatted; count and increment are ignored.
        DateFormat df = new SimpleDateFormat(initialValue);
        valuetoSet.append(df.format(new Date()));
      } else {
        valuetoSet.append(initialValue);
      }
      field.setValue(valuetoSet.toString());
    }
  }

  /**
   * The list is created on the first row mapping, so holders without row elements keep it null.
   */
  void addExtractionField(ExtractionFieldHolder fieldHolder) {
    if (extractionFields == null) {
      extractionFields = new ArrayList<>(1);
    }
    extractionFields.add(fieldHolder);
  }

  @Override
  public String toString() {
    return "FieldHolder: "+name;
  }

  /**
   * A holder counts as a table field only when its name is exactly extraction, compared
   * case-sensitively.
   */
  public boolean isTableField() {
    return EXTRACTION_NAME.equals(name);
  }
}
