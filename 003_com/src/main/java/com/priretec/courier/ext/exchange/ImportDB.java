package com.priretec.courier.ext.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.ftype.FieldTypeDate;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.exchange.IImport;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Импорт документов из таблиц базы данных.
 * Параметры читаются из вложенного элемента {@code priretec}:
 * атрибут {@code rule} задает файл с описаниями баз данных
 * ({@code database}) и загрузчиков документов ({@code loader}).
 */
public class ImportDB implements IImport {
  /** организация-отправитель */
  Org creator;

  /** информация об установленных соединениях с базами данных */
  Hashtable dbms = new Hashtable();

  /** загрузчики документов (таблиц) */
  Hashtable loaders = new Hashtable();

  /** имя файла с описанием действий по загрузке */
  String fileName;

  /** конструктор */
  public ImportDB() {}

  /** инициализация процесса импорта */
  public void init(Element xnode) throws Exception {
    // The parameter element is always looked up under the tag "priretec", whatever the
    // organisation's system name (no organisation is current yet while the client starts).
    String name = "priretec";
    NodeList paramlist = xnode.getElementsByTagName(name);
    // Without this element no loaders are read, and importDoc returns 0.
    if( paramlist.getLength() == 0 ) return;
    Element el = (Element)paramlist.item(0);
    getOption(el);
    // Must follow getOption, which sets fileName.
    readXML(fileName);
  }

  /** Чтение атрибутов местной конфигурации */
  protected void getOption(Element element) {
    // файл с описаниями
    fileName = element.getAttribute("rule");
  }

  /** Основной метод импорта документов */
  public int importDoc(IProgressIndicator pi) throws Exception {
    int count = 0;
    // Hashtable key order is unspecified, so loaders run in no defined order.
    Enumeration e = loaders.keys();
    while( e.hasMoreElements() && !pi.isCancelled() ) {
      count += execute(pi, (String)e.nextElement());
    }
    return count;
  }

  /**
   * Чтение описаний по xml-файлу
   * @param fileName - имя файла с описаниями
   */
  public void readXML(String fileName) throws Exception {
    Document xdoc = DOMTools.createDocument(false, new File(fileName));
    Element xnode = xdoc.getDocumentElement();
    // Databases are read before loaders because a loader resolves its database by name when it is
    // built. Databases are taken only from under the root element, loaders from anywhere in the
    // document.
    NodeList xlist = xnode.getElementsByTagName("database");
    int i;
    for( i=0; i<xlist.getLength(); i++ ) {
      addDatabase((Element)xlist.item(i));
    }
    xlist = xdoc.getElementsByTagName("loader");
    for( i=0; i<xlist.getLength(); i++ ) {
      addLoader((Element)xlist.item(i));
    }
  }

  /** Добавление возможности соединения с базой данных */
  private void addDatabase(Element element) {
    DatabaseInfo db = new DatabaseInfo(element);
    // A repeated name replaces the earlier entry for loaders read afterwards.
    dbms.put(db.name, db);
  }

  /** Добавление загрузчика документов */
  private void addLoader(Element element) {
    LoaderInfo loader = new LoaderInfo(dbms, element);
    loaders.put(loader.name, loader);
  }

  /**
   * Загрузка документов загрузчиком с заданным именем.
   * @param loaderName - условное имя загрузчика
   * @return количество загруженных документов
   */
  public int execute(IProgressIndicator pi, String loaderName)
    throws Exception
  {
    int count = 0;
    LoaderInfo loader = (LoaderInfo)loaders.get(loaderName);
    // An unknown loader name imports nothing and returns 0.
    if( loader != null ) {
      count = execute(pi, loader);
    }
    return count;
  }

  /**
   * Загрузка документов согласно описания
   * @param loader описание
   */
  private int execute(IProgressIndicator pi, LoaderInfo loader) throws Exception {
    int count = 0;
    try {
      loader.prepare();
      // Only a scrollable result set can report its size. It is moved to the last row to read the
      // count and then rewound. Forward-only sets run without a known size.
      if( loader.rs.getType() != ResultSet.TYPE_FORWARD_ONLY ) {
        if( loader.rs.last() ) {
          pi.setSize(loader.rs.getRow());
          loader.rs.beforeFirst();
        }
      }
      // Cancellation is checked after the next row has been fetched, so that row is skipped.
      while( loader.nextRow() && !pi.isCancelled()) {
        Doc doc = DocumentFactory.getInstance().createDocument(
            loader.docType, false);
        if (loader.statusDoc != null)
            doc.setState(loader.statusDoc);
        // заполнение полей
        Iterator it = loader.fields.iterator();
        while( it.hasNext() ) {
          ImportField field = (ImportField)it.next();
          field.setDoc(doc);
          // An extension at the top level runs only for its effect on the document; its result is
          // discarded.
          if( field.isClass ) {
            field.executeClass();
            continue;
          }
          Object objValue = field.getValue();
          String name = field.name;
          int point = name.indexOf('.');
          if( point >= 0 ) {
            String column = name.substring(point+1);
            name = name.substring(0, point);
            IDocTable tableDoc = doc.getContent().getTable(name);

            // Table columns always go to row 0, which is created if the table is empty.
            if (tableDoc.getRowCount() == 0) tableDoc.addRowsTo(0);
            // приведение формата даты к общему
            if (objValue instanceof Date) {
              // Copies a java.sql date subclass into a plain Date before formatting it with the
              // document's date format.
              objValue = new Date(((Date)objValue).getTime());
              objValue = new FieldTypeDate().object2String(objValue);
            }
            tableDoc.setValue(objValue, 0, column);
          } else {
            DocField fieldDoc = doc.getField(field.name);
            DocFieldType typeField =
              doc.getType().getFieldType(field.name);
            Class typeClass = typeField.getObjectClass();
            String value;
            if( objValue == null ) {
              value = null;
            }
            else if( typeClass.isAssignableFrom(objValue.getClass()) ) {
              value = typeField.object2String(objValue);
            }
            else {
              value = objValue.toString();
            }
            fieldDoc.setValue(value);
          }
        }
        // запись в базу
        DocumentFactory.getInstance().saveDocument(doc, false);
        // Destinations are checked after saving; a document without any is sent to the default
        // destinations.
        if( doc.getDestinations().size() == 0 ) {
          // место назначения не указано - все разослать
          doc.setDefaultDestinations();
        }
        if (loader.isArchives()) {
            // перенос документа в архив
            loader.doArchive(doc);
        }
        count++;
        pi.setProgress(count);
      }
    } finally {
      // Each close has its own catch, so a failure does not stop the remaining closes or replace
      // an exception from the import. The connection is closed after every loader, and prepare
      // reopens it.
      try { loader.rs.close();   } catch(Exception exc) {}
      try { loader.stmt.close(); } catch(Exception exc) {}
      try { loader.db.close();   } catch(Exception exc) {}
    }
    return count;
  }
}
