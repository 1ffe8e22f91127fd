/*
 * Text field that rewrites a typed date into one fixed form, once during construction and again
 * each time the field loses focus. formatText tries the field's formatter and then three fallback
 * patterns, moves years below 100 into a century, and prints the result with the formatter. format
 * puts that text into the field, sets the color, and stores success in the flag that getState
 * returns. On success it also fires a date-change event to listeners added through
 * addDateChangeListener.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.courier.view.docview.comp.FocusableTextField;
import com.priretec.report.event.DateChangeEvent;
import com.priretec.report.event.DateChangeListener;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.event.EventListenerList;

public class FocusableDateField extends FocusableTextField implements IState {
  /**
   * Every recognized input is printed with this formatter, so the field always shows its form.
   * setPattern replaces it, and a pattern passed to a constructor is made strict there.
   */
  protected DateFormat formatter = DateFormat.getDateInstance();
  protected boolean changed = false;
  private Color correctColor;
  private Color incorrectColor = Color.red;
  private boolean showParams = false;
  private final static Class dateChangeListenerClass=DateChangeListener.class;
  /**
   * Fallback patterns with dot, slash and space separators, tried in this order only when the main
   * formatter fails. They are static, so all fields share them.
   */
  private static DateFormat[] formats = {
    new SimpleDateFormat("dd.MM.y"),
    new SimpleDateFormat("dd/MM/y"),
    new SimpleDateFormat("dd MM y")
  };

  static {
    for (int i = 0; i < formats.length; i++)
      formats[i].setLenient(false);
  }

  public FocusableDateField() {
    formatter.setLenient(false);
    correctColor = getForeground();
    format();
    this.addFocusListener(new DateFocusListener());
  }

  public FocusableDateField(int len) {
    this("", len, null);
  }

  public FocusableDateField(int len, DateFormat pattern) {
    this("", len, pattern);
  }

  public FocusableDateField(String s) {
    this(s, 0, null);
  }

  public FocusableDateField(String s, int len) {
    this(s, len, null);
  }

  public FocusableDateField(String s, int len, DateFormat pattern) {
    super(s, len);
    if (pattern != null)
      setPattern(pattern);
    formatter.setLenient(false);
    correctColor = getForeground();
    format(); //format text
    this.addFocusListener(new DateFocusListener());
  }

  public void setPattern(DateFormat format) {
    formatter = format;
  }

  protected String formatText(String text) throws Exception {
    boolean recognized = false;
    // Empty text comes back unchanged and throws nothing, so format treats a blank field as valid.
    if (text.length() == 0)
      return text;
    ParsePosition parsePosition = new ParsePosition(0);
    Date date = formatter.parse(text, parsePosition);
    // A parse counts only when it uses the whole text. Trailing characters leave the index short,
    // and the next pattern is tried.
    recognized = (parsePosition.getIndex() == text.length());
    for (int i = 0; i < formats.length && !recognized; i++) {
      parsePosition.setIndex(0);
      date = formats[i].parse(text, parsePosition);
      recognized = (parsePosition.getIndex() == text.length());
    }
    if (!recognized)
      throw new Exception();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    int year = cal.get(Calendar.YEAR);
    // Years below 70 get 2000 added and years 70 to 99 get 1900, so year 7 becomes 2007 and year
    // 85 becomes 1985. Larger years stay as they are.
    if (year < 70)
      year = year + 2000;
    else if (year < 100)
      year = year + 1900;
    cal.set(Calendar.YEAR, year);
    date = cal.getTime();
    String s = formatter.format(date);
    // If the new form would be longer than the inherited length field, the typed text is kept as
    // it was.
    if (s.length() > this.length)
      return text;
    return s;
  }

  public void format() {
    formatting = true;
    this.setForeground(correctColor);
    // Editing is switched on for the setText call and restored afterwards, so a read-only field is
    // still reformatted.
    boolean wasAllowEdit = allowEdit;
    String text = this.getText();
    setAllowEdit(true);
    try {
      setText(formatText(text));
      // Success, including blank text, marks the field valid and notifies listeners. On failure
      // the text is left untouched and turns red.
      changed = true;
      fireDateChanged();
    } catch (Exception exc) {
      this.setForeground(incorrectColor);
      changed = false;
    }
    setAllowEdit(wasAllowEdit);
    formatting = false;
  }

  public boolean isShowParams() {
    return showParams;
  }

  public void setShowParams(boolean show) {
    this.showParams = show;
  }

  public boolean getState() {
    return changed;
  }

  class DateFocusListener implements FocusListener {
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
      format();
    }
  }

  public void addDateChangeListener(DateChangeListener l)
  {
    if (listenerList == null)
      listenerList = new EventListenerList();

    listenerList.add(dateChangeListenerClass, l);
  }

  public void fireDateChanged()
  {
    fireDateChanged(new DateChangeEvent(this));
  }

  /**
   * Listeners are called from the last registered to the first.
   */
  public void fireDateChanged(DateChangeEvent e)
  {
    Object[] listeners = listenerList.getListenerList();

    // each listener occupies two elements - the first is the listener class
    // and the second is the listener instance
    for (int i=listeners.length-2; i>=0; i-=2)
      if(listeners[i] == dateChangeListenerClass)
     ((DateChangeListener)listeners[i+1]).dateChanged(e);
  }
}
