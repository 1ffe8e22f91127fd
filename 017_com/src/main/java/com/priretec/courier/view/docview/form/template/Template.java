/*
 * Base of the view templates: reads a brace-delimited block of named entries from a Parser and
 * dispatches each one. An entry written as name = value; goes to parseAttrib, and one written as
 * name { ... } goes to parseNested. Here both methods reject every name, and subclasses override
 * them. The class also keeps an optional set of property-change listeners for subclasses to
 * notify.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Lexem;
import com.priretec.parser.Parser;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

/**
 * <p>Description: Базовый класс шаблонов представлений</p>
 */
public class Template {
  /** имя пакета шаблонов */
  protected static String pkgname = Template.class.getPackage().getName() + '.';

  /**
   * Created on the first addPropertyChangeListener; while it is null, removing a listener and
   * firing an event do nothing.
   */
  private PropertyChangeSupport listeners = null;

  public Template() {
  }

  /** Цикл разбора составного названия */
  public void parse(IContainerTemplate owner, Parser parser) throws IOException,
      EParseError {
    Lexem token;
    String name;
    // Grammar: { Name = value; Name { ... } ... }. On entry the opening brace must be the current
    // token, and on return the closing brace is left as the current token.
    if (!parser.currToken().word.equals("{")) {
      throw new ESyntaxError(parser.getLoc());
    }
    parser.getToken();
    while (!parser.currToken().word.equals("}")) {
      // Each entry must start with a token of type 3; anything else is a syntax error.
      if (parser.currToken().type != 3) {
        throw new ESyntaxError(parser.getLoc());
      }
      token = parser.currToken();
      name = token.word;
      parser.getToken();
      if (parser.currToken().word.equals("=")) {
        parser.getToken();
        // parseAttrib is entered with the value as the current token and must leave the last token
        // of the value current, because the next token read here must be a semicolon.
        parseAttrib(name, owner, parser);
        parser.getToken();
        if (!parser.currToken().word.equals(";")) {
          throw new ESyntaxError(parser.getLoc());
        }
      }
      else {
        // текущая лексема не потребляется и разбирается как следующее имя
        if (!parser.currToken().word.equals("{")) {
          continue;
        }
        // The nested parser starts at the opening brace and, like this method, leaves its closing
        // brace current; the getToken below moves past it.
        parseNested(name, owner, parser);
      }
      parser.getToken();
    }
  }

  /** Разбор вложения составного названия - в наследниках */
  public void parseNested(String name, IContainerTemplate owner,
                          Parser parser) throws IOException,
      EParseError {
    throw new EUnknownNameInSource(parser.getLoc(), "вложение " + name);
  }

  /** Разбор аттрибута составного названия - в наследниках */
  public void parseAttrib(String name, IContainerTemplate owner, Parser parser) throws
      IOException, EParseError {
    throw new EUnknownNameInSource(parser.getLoc(), "свойство " + name);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    if (listeners == null) {
      listeners = new PropertyChangeSupport(this);
    }
    listeners.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    if (listeners != null) {
      listeners.removePropertyChangeListener(l);
    }
  }

  public void firePropertyChange(String propertyName, Object oldValue,
                                 Object newValue) {
    if (listeners != null) {
      listeners.firePropertyChange(propertyName, oldValue, newValue);
    }
  }

}
