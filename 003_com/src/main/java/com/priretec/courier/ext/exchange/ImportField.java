/*
 * Describes one import target: either a document field filled from columns of the current loader
 * row, or an extension implementing IImportDB that computes a value from its own sources. The
 * constructor builds a tree in which "column" children become column-name strings and "class"
 * children become nested instances, and the named class of a "class" element is created by
 * reflection and initialised with that element. setDoc must be called before getValue or
 * executeClass, which pass the document down to nested entries. Column values are read from the
 * owning loader's row map, filled by LoaderInfo.nextRow.
 */
package com.priretec.courier.ext.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Описание заполняемого поля документа с механизмом расширения.
 * В качестве обработчика будет использоваться расширение,
 * реализующее {@code IImportDB}.
 */
public class ImportField {
  /** имя поля документа или класса расширения */
  String name;

  /** признак расширения */
  boolean isClass;

  /** параметры-источники для раширения: имена колонок или расширения */
  ArrayList columns = new ArrayList();

  /** описание таблицы-источника */
  LoaderInfo loader;

  /** расширение */
  IImportDB executor =null;

  /** обрабатываемый документ */
  Doc doc;

  Hashtable attributes =null;

  /** конструктор */
  public ImportField(LoaderInfo loader, Element element) {
    this.loader = loader;
    name = element.getAttribute("name");
    // An element named "class", in any letter case, marks an extension; otherwise the name is a
    // document field name.
    isClass = element.getNodeName().equalsIgnoreCase("class");
    NodeList xlist = element.getChildNodes();
    for( int i=0; i<xlist.getLength(); i++ ) {
      Node node = xlist.item(i);
      // Text and comment nodes are skipped, and child elements with other names are ignored.
      if( node.getNodeType() == Element.ELEMENT_NODE ) {
        Element subElement = (Element)node;
        String elementName = subElement.getNodeName();
        if( elementName.equalsIgnoreCase("class") ) {
          ImportField field = new ImportField(loader, subElement);
          columns.add(field);
        } else if( elementName.equalsIgnoreCase("column") ) {
          columns.add(subElement.getAttribute("name"));
        }
      }
    }
    if( isClass ) {
      Exception exc = null;
      String msg = null;
      try {
        // Uses the no-argument constructor; a class that does not implement IImportDB leaves
        // executor null with no message.
        Object cls = Class.forName(name).newInstance();
        if( cls != null && cls instanceof IImportDB ) {
          executor = (IImportDB)cls;
          executor.init(element);
        }
      } catch( InstantiationException e ) {
        exc = e;
        msg = "Ошибка инициализации обработчика ";
      } catch( IllegalAccessException e ) {
        exc = e;
        msg = "Ошибка доступа к обработчику ";
      } catch( ClassNotFoundException e ) {
        exc = e;
        msg = "Не найден обработчик ";
      }
      // On a load failure the error is logged and shown, and executor stays null so executeClass
      // later returns null.
      if( exc != null ) {
        executor = null;
        Msg.logStackTrace(exc);
        MsgBox.showErrorMessage(msg + name, exc);
      }
    }
  }
  public void setDoc(Doc doc) {
    this.doc = doc;
  }
  public Doc getDoc() {
    return this.doc;
  }

  public Hashtable getAttibutes() {
    return attributes;
  }

  /** вычисление значения поля */
  public Object getValue() {
    // With exactly one source the value keeps its own type; with several their string forms are
    // joined, so "12" and "ab" give "12ab", an unknown column adds the text "null", and no sources
    // give "".
    StringBuffer str = new StringBuffer();
    Object v = null;
    Iterator it = columns.iterator();
    while( it.hasNext() ) {
      Object field = it.next();
      if( field != null ) {
        if( field instanceof ImportField ) {
          ((ImportField)field).setDoc(this.doc);
          v = ((ImportField)field).executeClass();
        }
        else {
          v = loader.columns.get(field);
        }
        str.append(v);
      }
    }
    return columns.size() == 1 ? v : str.toString();
  }

  /**
   * Получение значения поля обработкой расширения
   */
  public Object executeClass() {
    if( !isClass ) {
      // A non-extension entry nested inside a class returns the current value of the document
      // field with that name, such as one set earlier for the same row.
      return doc != null ? doc.getField(name).getValue() : null;
    }
    if( executor == null ) return null;
    // Arguments for the extension are collected in the configured order of its sources.
    ArrayList value = new ArrayList();
    Iterator it = columns.iterator();
    while( it.hasNext() ) {
      Object v = it.next();
      if( v != null ) {
        if( v instanceof ImportField ) {
          ((ImportField)v).setDoc(this.doc);
          value.add(((ImportField)v).executeClass());
        } else {
          value.add(loader.columns.get(v));
        }
      }
    }
    return executor.execute(this, value);
  }
}
