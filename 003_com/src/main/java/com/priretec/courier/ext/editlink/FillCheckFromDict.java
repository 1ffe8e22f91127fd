/*
 * Looks up a dictionary record by key fields taken from the document and copies its columns into
 * value fields. When nothing matches, it raises an error whose message is built from info fields.
 * init reads the dictionary name, the ignoreEmpty flag, the keyfield/field/info lists and a
 * MessageFormat pattern taken from the element text. Each invoke binds the checker and all three
 * field lists to the current content and row through initParam, then calls find. find locks the
 * dictionary's DBMS connection and binds key values to a prepared statement in keyFields order. It
 * copies the first row into the value fields and closes the result, statement and connection in
 * nested finally blocks.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.xml.XMLTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

public class FillCheckFromDict extends AbstractEditProc implements IExtEditLink {

  // условия применения правила
  private CheckConditions checker = new CheckConditions();
  // имя справочника
  private String dataName;
  // сообщение если ничего не найдено
  private String msgFormat;
  // игнорировать правило если все ключевые поля пустые
  private boolean ignoreEmpty;
  // поля ключевые
  protected ContentFieldInfo keyFields = new ContentFieldInfo();
  // поля-значения
  protected ContentFieldInfo valueFields = new ContentFieldInfo();
  // поля-параметры сообщения
  protected ContentFieldInfo infoFields = new ContentFieldInfo();

  private boolean selectWithLike = false;

  private Dictionary dict;
  private DictionaryTable table;
  private PreparedStatement stmt;

  public FillCheckFromDict() {
    super("Заполнение полей по ключевым данным справочника");
  }

  public void init(Element xnode) {
    super.init(xnode);
    checker.init(xnode);
    dataName = xnode.getAttribute("qref");
    // A missing attribute reads as an empty string, so ignoreEmpty is then false.
    ignoreEmpty = xnode.getAttribute("ignoreEmpty").equalsIgnoreCase("true");
    keyFields.addAll(xnode.getElementsByTagName("keyfield"));
    valueFields.addAll(xnode.getElementsByTagName("field"));
    infoFields.addAll(xnode.getElementsByTagName("info"));
    msgFormat = XMLTools.getNodeText(xnode);
    int len = msgFormat.length();
    int i;
    // Manual trim of leading and trailing whitespace; for example, "\n  Code {0} not found\n"
    // becomes "Code {0} not found".
    for (i = 0; i < len && "\n\r\t ".indexOf(msgFormat.charAt(i)) >= 0; i++);
    int j;
    for (j = len-1; j > i && "\n\r\t ".indexOf(msgFormat.charAt(j)) >= 0; j--);
    // Empty or all-whitespace text falls back to the default message. Because the test is j > i,
    // text that trims to a single character also falls back to it.
    msgFormat = j > i ? msgFormat.substring(i, j + 1) : "Ошибка поиска по справочнику";
  }

  public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
    // Key fields are read from the row at pos.getIndex(). With ignoreEmpty set and every key
    // blank, the lookup is skipped.
    initParam(dc,pos.getIndex());
    if (isEmptyKeyFields()) {
      return;
    }
    try {
      find();
    }
    catch (Exception exc) {
      MsgBox.showErrorMessage(
          acc.getParentComponent(),
          "Ошибка поиска данных в справочнике",
          exc);
    }
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    // This entry point uses row -1 and skips the empty-key check.
    initParam(dc,-1);
    try {
      find();
    }
    catch (Exception exc) {
      MsgBox.showErrorMessage(
          acc.getParentComponent(),
          "Ошибка поиска данных в справочнике",
          exc);
    }
  }

  /**
   * The checker and all three field lists share the same content and row. This must run before
   * find, which reads and writes through them.
   */
  protected void initParam(DocContent dc, int index) {
    checker.setDocContent(dc);
    keyFields.setDocContent(dc);
    valueFields.setDocContent(dc);
    infoFields.setDocContent(dc);
    keyFields.setRow(index);
    valueFields.setRow(index);
    infoFields.setRow(index);
  }

  protected void find() throws Exception {
    // If the configured conditions do not hold, nothing is looked up or changed.
    if (!checker.isGood()) {
      return;
    }
    dict = QuickReferens.getDictionary(dataName);
    if (dict == null) {
      throw new Exception("Неизвестный справочник: "+dataName);
    }
    DBMS db = dict.getDataSource().getDBMS();
    try {
      // The connection stays locked for the whole query. It is released in the outer finally block
      // even if creating the statement fails.
      db.lockConnection();
      table = new DictionaryTable(dict);
      createStatement();
      try {
        // Parameters are 1-based and bound in keyFields iteration order. A null key value is bound
        // as SQL NULL of type CHAR.
        int index = 0;
        Iterator<IFieldInfo> it = keyFields.iterator();
        while (it.hasNext()) {
          FieldInfo info = (FieldInfo)it.next();
          Object o = info.getValue();
          String value = o != null ? o.toString() : null;
          if (value != null) {
            stmt.setString(++index, value);
          }
          else {
            stmt.setNull(++index, Types.CHAR);
          }
        }
        ResultSet rs = stmt.executeQuery();
        if (rs != null) {
          try {
            ResultSetMetaData mtdt = rs.getMetaData();
            int countColumns = mtdt.getColumnCount();
            // Only the first row is used. Column names are stored upper-cased so the lookup by
            // getFieldDict ignores case. A value field whose column is absent is set to null.
            if (rs.next()) {
              HashMap<String,String> values = new HashMap<String,String>();
              for (int i = 1; i <= countColumns; i++) {
                String name = mtdt.getColumnName(i);
                values.put(name.toUpperCase(),rs.getString(name));
              }
              for (int i = 0; i < valueFields.size(); i++) {
                FieldInfo info = (FieldInfo)valueFields.get(i);
                String name = info.getFieldDict().toUpperCase();
                String value = values.get(name);
                info.setValue(value);
              }
            }
            else {
              // No matching row makes fail throw. invoke catches that exception and shows the
              // formatted message.
              fail();
            }
          }
          finally {
            rs.close();
          }
        }
      }
      finally {
        stmt.close();
      }
    }
    finally {
      db.releaseConnection();
    }
  }

  /**
   * Info field values become the MessageFormat arguments in list order. For example, "Code {0} not
   * found" with an info value "123" gives "Code 123 not found".
   */
  protected void fail() throws Exception {
    Object[] values = new Object[infoFields.size()];
    for (int i = 0; i < infoFields.size(); i++) {
      values[i] = ((FieldInfo)infoFields.get(i)).getValue();
    }
    throw new Exception(MessageFormat.format(msgFormat,values));
  }

  private FieldDesc[] getFieldList(ContentFieldInfo content) {
    FieldDesc[] result = new FieldDesc[content.size()];
    FieldDesc[] fieldInfo = dict.getFieldList();
    for (int i = 0; i < fieldInfo.length; i++) {
      String name = fieldInfo[i].getName();
      if (content.getByDict(name) != null) {
        result[i] = fieldInfo[i];
      }
    }
    return result;
  }

  private void createStatement() throws SQLException {
    String sql;
    if (selectWithLike) {
      FieldDesc[] fieldsInfo = getFieldList(keyFields);
      DictField[] fields = new DictField[fieldsInfo.length];
      for (int i = 0; i < fieldsInfo.length; i++) {
        fields[i] = new DictField(fieldsInfo[i], " ");
      }
      sql = dict.getSelectQuery(fields);
    }
    else {
      String[] fields = new String[keyFields.size()];
      int i = 0;
      // The dictionary names of the key fields, in getKeyDict order, become the query's key
      // columns.
      Iterator<String> it = keyFields.getKeyDict();
      while (it.hasNext()) {
        fields[i++] = it.next();
      }
      sql = dict.getSelectQuery(fields);
    }
    stmt = table.getStatement(sql,false,1007);
  }

  /**
   * Returns true only when ignoreEmpty is set and every key field trims to an empty string. With
   * no key fields at all, it also returns true.
   */
  private boolean isEmptyKeyFields() {
    if (!ignoreEmpty) {
      return false;
    }
    Iterator<IFieldInfo> it = keyFields.iterator();
    while (it.hasNext()) {
      FieldInfo info = (FieldInfo)it.next();
      String value = info.getStringValue();
      if (value.trim().length() != 0) {
        return false;
      }
    }
    return true;
  }
}
