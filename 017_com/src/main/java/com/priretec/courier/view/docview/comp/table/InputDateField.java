/*
 * A panel that pairs a date text field with a calendar button, both reading and writing dates in
 * one SimpleDateFormat pattern, dd.MM.yyyy unless another is given. Text changes from the inner
 * InputField arrive in actionPerformed, and a date chosen in the calendar dialog is written to the
 * field directly. Both paths end in fireActionPerformed, which passes one "changeText" event to
 * the listeners added here.
 */
package com.priretec.courier.view.docview.comp.table;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InputDateField extends JPanel implements ActionListener{
    private static Icon icon = UITools.loadImageIcon("com/priretec/courier/image/small/calendar.gif");
    private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    private JButton calendar;
    InputField date;
    /**
     * Created on the first addActionListener; while it is null there is nobody to notify.
     */
    Vector listeners;
    
public InputDateField(){
    this("dd.MM.yyyy");
    
}
public InputDateField(String pattern){
    this.format = new SimpleDateFormat(pattern);
    init();
}
public void addActionListener(ActionListener l){
    if(listeners == null){
        listeners = new Vector();
    }
    listeners.add(l);
}
/**
 * Typed text is normalised through the pattern before listeners are told once the field has lost
 * focus; while it has focus (a key release) the text stays as typed.
 */
public void actionPerformed(ActionEvent e) {
    if( !date.hasFocus() ){
        setText( getText() );
    }
    fireActionPerformed();
}
private void fireActionPerformed(){
    if(listeners == null){
        return;
    }
    ActionEvent e = new ActionEvent(this, -1, "changeText");
    for(int i = 0; i < listeners.size(); i++){
        ((ActionListener)listeners.elementAt(i)).actionPerformed(e);
    }
}
/**
 * Shows the text reformatted by the pattern, or as given when it cannot be parsed.
 */
public void setText(String txt){
    try {
        date.setText(formatText(txt));
    } catch (Exception ex) {
        date.setText(txt);
    }
}
/**
 * Round-trips the text through the pattern, so with dd.MM.yyyy "1.2.2020" comes back as
 * "01.02.2020"; unparseable text throws.
 */
public String formatText(String text) throws Exception{
    Date d = format.parse(text);
    return format.format(d);
}
public String getText(){
    return date.getText();
}
private void init(){
    // Starts with a single space as its text. Registering this panel as a listener routes the
    // field's key-release and focus-lost events to actionPerformed.
    date = new InputField(" ");
    date.addActionListener(this);
    calendar = new JButton();
    calendar.setIcon(icon);
    calendar.addActionListener(new CalendarActionListener(date));
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);
    // The text field takes all spare width and height; the button keeps its own size, sits at the
    // left of its cell and ends the row.
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    layout.setConstraints(date, c);
    this.add(date);
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(calendar, c);
    this.add(calendar);
    
}
private Frame getFrame(){
    return JOptionPane.getFrameForComponent(this);
}
private class CalendarActionListener implements ActionListener{
    InputField field;
    public CalendarActionListener(InputField f){
        field = f;
    }
    public void actionPerformed(ActionEvent e){
        // A disabled field makes the button do nothing.
        if( !field.isEnabled() ){
            return;
        }
        Frame own = getFrame();
        CalendarDialog d = new CalendarDialog(own, true, true);
        d.setLocationRelativeTo(InputDateField.this);
        // Preselects the date in the field; when that text does not parse, the dialog keeps its
        // own starting date.
        try{
            d.setDate( format.parse(field.getText()) );
        }catch(Exception ex){
        }
        d.setVisible(true);
        // Only return status RET_OK applies the choice. A null date clears the field, and listeners are
        // notified in both cases.
        if( d.getReturnStatus() != CalendarPanelEx.RET_OK ){
            return;
        }
        Date retDate = d.getDate();
        if(retDate != null){
            field.setText( format.format(retDate) );
        }else{
            field.setText("");
       }
        // Setting the field's text raises no action event of its own, so listeners are told here
        // directly.
        fireActionPerformed();
    }
}
}
