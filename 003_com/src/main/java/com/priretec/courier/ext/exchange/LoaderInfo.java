package com.priretec.courier.ext.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.process.MoveDoc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Информация о загрузчике документов.
 */
public class LoaderInfo {
  /** условное имя загрузчика */
  String name;

  /** Тип документа */
  String docType;

  /** Соединение с базой данных */
  DatabaseInfo db;

  /** Функция SQL для запроса значений полей документа */
  String sql;

  /** выражения расчета значений полей документа */
  List fields;

  /** выполняемое выражение из {@code sql} */
  PreparedStatement stmt;

  /** результат выполнения {@code stmt} */
  ResultSet rs;

  /** информация о полях результата {@code rs} */
  ResultSetMetaData mt;

  /** значения полей полученных из предыдущего запроса */
  Map columns = new HashMap();

  /** состояние заносимых документов */
  DocState statusDoc;

  /** признак архивации*/
  boolean archives;

  /** перемещение в архив*/
  MoveDoc archMove;


  /** Конструктор
   * @param dbms - базы данных, из которых может производиться выборка
   * @param element - описание загрузчика во внешней конфигурации
   */
  public LoaderInfo(Map dbms, Element element) {
    name = element.getAttribute("name");
    docType = element.getAttribute("type");
    // An unknown database name leaves db null, and prepare() then fails.
    db = (DatabaseInfo)dbms.get(element.getAttribute("database"));
    sql = element.getAttribute("sql");
    fields = new ArrayList();
    try {
      // A missing or non-numeric state, or a failed lookup, leaves statusDoc null, and documents
      // keep their initial state.
      int i = Integer.parseInt(element.getAttribute("state"));
      statusDoc = Session.getCoreManager().getStateManager().getDocStateByID(i);
    }
    catch (Exception e) {
        statusDoc = null;
    }
    String arch = element.getAttribute("archives");
    if( arch != null ) {
      // Accepts "yes", "да" or "1" in any case; an empty or other value turns archiving off.
      arch = arch.toLowerCase();
      archives = arch.equals("yes") || arch.equals("да") || arch.equals("1");
    }
    else {
      archives = false;
    }
    if (archives) {
        // The archive move is built once per loader. Any failure silently turns archiving off.
        try {
            // наработать маршрут перемещения в архив
            LocalOrg org = Session.getSession().getDefaultFolder().getOrgOwned();
            Folder root = org.getRootFolder();
            FolderType archType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
            Folder archFolder = root.getSubFolder(archType);
            archMove = new MoveDoc(archFolder, false);
        } catch (Exception exc) {
            archives = false;
        }
    }
    // Every child element becomes a field, whatever its tag.
    NodeList xlist = element.getChildNodes();
    for( int i=0, n=xlist.getLength(); i<n; i++ ) {
      Node node = xlist.item(i);
      if( node.getNodeType() == Element.ELEMENT_NODE ) {
        fields.add(new ImportField(this, (Element)node));
      }
    }
  }

  /**
   * Подготовка загрузки таблицы
   */
  public void prepare() throws ClassNotFoundException, SQLException {
    if( !db.isOpen() ) {
      db.open();
    }
    stmt = db.con.prepareStatement(sql);
    rs = stmt.executeQuery();
    mt = rs.getMetaData();
    // Every result label starts as "", so lookups before the first row return "" rather than null.
    for( int i=1; i<=mt.getColumnCount(); i++ ) {
      String columnName = mt.getColumnLabel(i);
      columns.put(columnName, "");
    }
  }

  /**
   * Чтение очередной строки таблицы
   */
  public boolean nextRow() throws Exception {
    boolean result = rs.next();
    if( result ) {
      for( int i=1; i<=mt.getColumnCount(); i++ ) {
        String columnName = mt.getColumnLabel(i);
        Object v = rs.getObject(columnName);
        // SQL NULL is stored as "", so the values of read columns are never null. With duplicate
        // labels the first matching column is read.
        columns.put(columnName, v != null ? v : "");
      }
    }
    return result;
  }
  public boolean isArchives() {
      return archives;
  }
  /**
   * Does nothing when archiving is off.
   */
  public void doArchive(Doc doc) throws Exception {
      if (archives) {
          archMove.execute(doc);
      }
  }
}
