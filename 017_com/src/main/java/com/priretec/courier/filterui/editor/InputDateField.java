/*
 * A date input made of a text field and two buttons that share one calendar icon. Text that parses
 * is kept in dd.MM.yyyy form. Key releases in the field, the clearing button and an accepted
 * calendar choice all reach fireActionPerformed, which sends a "changeText" ActionEvent, with this
 * panel as source, to every registered listener.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.calendar.CalendarPanelEx;
import com.priretec.ui.UITools;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class InputDateField extends JPanel implements ActionListener {
  private static Icon icon;
  /**
   * SimpleDateFormat is lenient by default, so setText normalises its input: a one-digit day or
   * month gains a leading zero, and an out-of-range day rolls into the next month.
   */
  private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
  static {
	  icon = UITools.loadImageIcon("com/priretec/courier/image/small/calendar.gif");
  }
  private JButton calendar;
  private JButton today;
  InputField date;
  Frame own;
  Vector listeners;
   
  public InputDateField(Frame own)
  {
    this.own = own;
    init();
  }
  
  public void addActionListener(ActionListener l) 
  {
  	// Created on the first registration; until then fireActionPerformed returns at once.
  	if (listeners == null)
  		listeners = new Vector();
  	listeners.add(l);
  }

	/**
	 * Receives the field's own action events and re-fires them with this panel as source.
	 */
	public void actionPerformed(ActionEvent e) {
		fireActionPerformed();
	}

	private void fireActionPerformed() {
		if (listeners == null) return;
		ActionEvent e = new ActionEvent(this, -1, "changeText");
		for (int i=0; i<listeners.size(); i++)
			((ActionListener) listeners.elementAt(i)).actionPerformed(e);
	}
  
  public void setText(String txt) 
  {
  	try {
  		Date d = format.parse(txt);
  		date.setText(format.format(d));
  	} catch (Exception ex) {
  		date.setText(txt);
  	}
  }
  
  public String getText() {
  	return date.getText();
  }
  
  private class CalendarActionListener implements ActionListener 
  {
  	InputField field;
  	
  	public CalendarActionListener(InputField f) 
    {
      field = f;
    }
    
    public void actionPerformed(ActionEvent e) 
    {
      if (!field.isEnabled()) return;
      CalendarDialog d = new CalendarDialog(own, true);
      d.setLocationRelativeTo(InputDateField.this);
      try {
      	// An empty or unparseable field leaves the dialog's date unset, and the exception is
      	// ignored.
      	d.setDate(format.parse(field.getText()));
      } catch (Exception ex) { }
      d.setVisible(true);
      // Listeners are notified only when the dialog reports RET_OK; any other status leaves the
      // field unchanged.
      if (d.getReturnStatus() != CalendarPanelEx.RET_OK) return;
      field.setText(format.format(d.getDate()));
      fireActionPerformed();
    }
  }
  
  private class TodayActionListener implements ActionListener 
  {
  	InputField field;
  	
  	public TodayActionListener(InputField f) 
    {
      field = f;
    }
    
    public void actionPerformed(ActionEvent e) 
    {
      if (!field.isEnabled()) return;
      // Empties the field rather than entering a date, then notifies listeners.
      field.setText("");
      fireActionPerformed();
    }
  }
  
  private void init()
  {
    date = new InputField(" ");
    date.addActionListener(this);
    
    today = new JButton("Сегодня");
    today.setIcon(icon);
    today.addActionListener(new TodayActionListener(date));
    
    calendar = new JButton();
    calendar.setIcon(icon);
    calendar.addActionListener(new CalendarActionListener(date));
    
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);
    c.weightx=1;
    c.weighty=1;
    // The text field takes all spare width and height, while the buttons keep their preferred
    // size.
    c.fill = GridBagConstraints.BOTH;
    layout.setConstraints(date,c);
    add(date);

    c.weightx=0;
    c.weighty=0;
    c.fill = GridBagConstraints.NONE;
    // REMAINDER ends the grid row after the calendar button, so the three components share a
    // single row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(calendar,c);
    add(today);

    c.weightx=0;
    c.weighty=0;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(calendar,c);
    add(calendar);
  }

}
