/*
 * Property editor for dates whose value lives in the text of its CalendarCustomEditor rather than
 * in the superclass. getValue parses that text each time, and setValue writes a date into it and
 * fires a change. Old values are kept for IOldValueKeeper, and an event from a BooleanEditor can
 * enable or disable the widget.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.IStateable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CalendarEditor extends PropertyEditorSupport implements IStateable, PropertyChangeListener, IOldValueKeeper {
  /**
   * Shared by every instance; the no-argument constructor makes it strict, so a day of 32 is
   * rejected instead of rolling into the next month.
   */
  static private DateFormat defaultFormat = new SimpleDateFormat("dd.MM.yyyy");

  private DateFormat format = defaultFormat;
  private final CalendarCustomEditor editor;
  private Object oldValue;


  public CalendarEditor() {
    super();
    // Field initializers have already run, so the custom editor reads defaultFormat here.
    editor = new CalendarCustomEditor(this);
    defaultFormat.setLenient(false);
  }

  public CalendarEditor(Object o) {
    super(o);
    editor = new CalendarCustomEditor(this);
  }

  public void setValue(Object value) {
    // The old value is parsed from the current text before that text is overwritten.
    oldValue = getValue();
    editor.setDate((Date) value);
    firePropertyChange();
  }

  public Object getValue() {
    return editor.getDate();
  }

  public Object getOldValue() {
    return this.oldValue;
  }

  public String getJavaInitializationString() {
    return "";
  }

  public String getAsText() {
    Date value = (Date) getValue();
    // getValue yields null for empty or unparsable text, so this returns null in that case.
    return (value != null) ? format.format(value) : null;
  }

  public void setAsText(String text) throws IllegalArgumentException {
    try {
      setValue(format.parse(text));
    } catch (ParseException exc) {
      throw new IllegalArgumentException(exc.getMessage());
    }
  }

  public String[] getTags() {
    return null;
  }

  public Component getCustomEditor() {
    return editor;
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  public DateFormat getFormat() {
    if (format == null) {
      format = defaultFormat;
    }
    return format;
  }

  public void setFormat(DateFormat newFormat) {
    format = (newFormat != null) ? newFormat : defaultFormat;
    editor.setFormat(format);
  }

  public void saveState(Properties prop, String part) {
    editor.saveState(prop, part);
  }

  public void restoreState(Properties prop, String part) {
    editor.restoreState(prop, part);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getSource() instanceof com.priretec.beans.editors.BooleanEditor) {
      boolean b = ((Boolean) ((com.priretec.beans.editors.BooleanEditor) evt.getSource()).getValue()).booleanValue();
      editor.setEnabled(b);
    }
  }

}
