/*
 * Date input widget for a CalendarEditor: a text field plus a button that opens a modal calendar
 * dialog. The text field is the only store of the date, and getDate parses it with the current
 * format, giving null when the text is empty or unparsable. Every document edit runs check, which
 * colours the text red when it cannot be parsed and otherwise notifies the owning editor through
 * firePropertyChange. A date picked in the dialog takes the same notification path.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.IStateable;
import com.priretec.ui.UITools;
import com.priretec.ui.calendar.CalendarPanelEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CalendarCustomEditor extends JComponent implements IStateable, DocumentListener
{
  private static final Icon icon = UITools.loadImageIcon("com/priretec/courier/image/small/calendar.gif");

  private CalendarEditor editor;
  private DateFormat format;

  JTextField text = new JTextField();
  JButton calendar;

  /**
   * The owner's format is read here, so the owner must already have its format set when it
   * constructs this component.
   */
  public CalendarCustomEditor(CalendarEditor ed) {
    editor = ed;
    format = editor.getFormat();
    init();
  }

  public Date getDate() {
    try {
      return format.parse(text.getText());
    }
    catch (ParseException exc) {
      return null;
    }
  }

  public void setDate(Date date) {
    text.setForeground(Color.black);
    text.setText(date != null ? format.format(date) : "");
  }

  public DateFormat getFormat() {
    return format;
  }

  /**
   * Reads the date under the old format before switching, then rewrites it in the new one; if the
   * text did not parse, it is left as typed.
   */
  public void setFormat(DateFormat newFormat) {
    Date date = getDate();

    format = newFormat;
    if (date != null) {
      setDate(date);
    }
  }

  private void init() {
    Insets i = new Insets(0, 0, 0, 0);

    text = new JTextField();
    text.setColumns(10);
    text.addFocusListener(new CheckText());
    text.getDocument().addDocumentListener(this);

    calendar = new JButton();
    calendar.setIcon(icon);
    calendar.setMargin(i);
    calendar.addActionListener(new CalendarActionListener());

    setLayout(new BorderLayout());

    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints(
        0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, i, 1, 0);

    p.add(text, c);
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.gridx++;
    p.add(calendar, c);
    add(p, BorderLayout.WEST);
  }

  private class CalendarActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e) {
      Window owner = UITools.getComponentOwner(CalendarCustomEditor.this);
      // The dialog is built modal on whichever window holds this component; any owner that is not
      // a Frame is cast to Dialog.
      CalendarDialog d = (owner instanceof Frame) ?
          new CalendarDialog((Frame)owner, true) :
          new CalendarDialog((Dialog)owner, true);

      d.setLocationRelativeTo(CalendarCustomEditor.this);

      // Unparsable text is ignored here, and the dialog simply receives no date.
      try {
        d.setDate(format.parse(text.getText()));
      } catch(Exception exc) {
      }

      // Modal, so this blocks until the dialog closes; only an OK result changes the text and
      // notifies the owner.
      d.setVisible(true);

      if (d.getReturnStatus() == CalendarPanelEx.RET_OK) {
        setDate(d.getDate());
        editor.firePropertyChange();
      }
    }
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    // The field is made read-only rather than disabled.
    text.setEditable(b);
    calendar.setEnabled(b);
  }

  public void saveState(Properties prop, String part) {
  }

  public void restoreState(Properties prop, String part) {
  }

  public void insertUpdate(DocumentEvent e) {
    check();
  }

  public void removeUpdate(DocumentEvent e) {
    check();
  }

  public void changedUpdate(DocumentEvent e) {
    check();
  }

  //========  Checking =========================================================

  private void check() {
    try {
      String textDate = text.getText();
      // Empty text returns early with no colour change and no notification, so an empty field
      // keeps whatever colour it had.
      if (textDate != null && textDate.length() != 0) {
        // trying to parse date
        format.parse(textDate);
        text.setForeground(Color.black);
      } else return;
    }
    catch (ParseException exc) {
      text.setForeground(Color.red);
      return;
    }

    editor.firePropertyChange();
  }

  private class CheckText implements FocusListener {
    private String oldValue;

    public void focusGained(FocusEvent e) {
      oldValue = text.getText();
    }

    public void focusLost(FocusEvent e) {
      if (!oldValue.equals(text.getText())) check();
    }
  }
}
