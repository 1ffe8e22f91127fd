/*
 * Shows a date as the single item of a combo box whose drop-down is a JCalendar rather than a
 * list. updateUI replaces the look-and-feel's combo UI with a subclass whose createPopup returns a
 * DatePopup. Showing that popup loads the combo's current date into the calendar. Clicking a day
 * hides the popup and writes the day back through setDate, unless the DateChecker rejects it. The
 * shown text is written and read with the shared dateFormat, and the state methods store it under
 * part + ".DateComboBox", falling back to the constructor's initial date.
 */
package com.priretec.ui.calendar;

import com.priretec.ui.IStateable;
import com.sun.java.swing.plaf.motif.MotifComboBoxUI;
import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class DateComboBox extends JComboBox implements IStateable {
	private static final long serialVersionUID = 9098035707821771732L;
	/**
	 * setDate formats with this and getDate parses with it. Replacing it while text in the old
	 * pattern is shown makes getDate fall back to the current time.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	protected DateChecker dateChecker;
	private final Date initialDate;
	    
    public DateComboBox(Date initial){
    	this.initialDate = initial;
    }

    public void setDateFormat(SimpleDateFormat dateFormat){
        this.dateFormat = dateFormat;
    }

    public void setDateChecker(DateChecker dateChecker ){
        this.dateChecker = dateChecker;
    }

    public void setDate(Date date){
        setSelectedItem(dateFormat.format(date));
    }

    /**
     * A null selection or text the format cannot parse yields the current time instead of an
     * error.
     */
    public Date getDate(){
        Object selectedItem = getSelectedItem();
        Date result;
        if (selectedItem != null){
            try{
                result = dateFormat.parse(selectedItem.toString());
            }
            catch (ParseException exception){
                result = new Date();
            }
        }
        else
            result = new Date();
        return result;
    }

    /**
     * Clearing the model first keeps it at one item, so the list only ever holds the chosen date
     * and repeated calls never pile up entries.
     */
    public void setSelectedItem(Object object){
        removeAllItems();
        addItem(object);
        super.setSelectedItem(object);
    }

    public void updateUI() {
        // If the installed UI is none of the three checked types, it is kept unchanged and the
        // standard list popup is used.
        ComboBoxUI cui = (ComboBoxUI)UIManager.getUI(this);
        if (cui instanceof MetalComboBoxUI)
            cui = new MetalDateComboBoxUI();
        else if (cui instanceof MotifComboBoxUI)
            cui = new MotifDateComboBoxUI();
        // The Windows UI class exists only in Windows JDKs, so it is recognised by name.
        else if (cui.getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsComboBoxUI"))
            cui = new WindowsDateComboBoxUI();
        setUI(cui);
    }
    
    class MetalDateComboBoxUI extends MetalComboBoxUI{
        protected ComboPopup createPopup() {
            return new DatePopup( comboBox );
        }
    }

    class WindowsDateComboBoxUI extends BasicComboBoxUI{
        protected ComboPopup createPopup() {
            return new DatePopup( comboBox );
        }
    }
    
    class MotifDateComboBoxUI extends MotifComboBoxUI{
		private static final long serialVersionUID = 7607179547633233688L;

		protected ComboPopup createPopup() {
            return new DatePopup( comboBox );
        }
    }

    class DatePopup extends BasicComboPopup implements PropertyChangeListener {
        private static final long serialVersionUID = -4445190822202185089L;
		protected JPopupMenu popup;
        protected JCalendar jCalendar = null;
        protected Color background = UIManager.getColor("ComboBox.background");

        public DatePopup(JComboBox combo) {
            super(combo);
            initializePopup();
        }

        public void show(){
            // The calendar is set to the combo's date before the popup opens, so it starts on the
            // shown value. The popup is placed directly below the combo box.
            Calendar calendar = jCalendar.getCalendar();
            calendar.setTime(getDate());
            jCalendar.setCalendar(calendar);
            popup.show(comboBox, 0, comboBox.getHeight());
        }

        protected void initializePopup(){
            popup = new JPopupMenu();
            popup.setBorder(BorderFactory.createLineBorder(Color.black));
            popup.setLayout(new BorderLayout());
            popup.setBackground(background);

            jCalendar = new JCalendar(Calendar.getInstance());
            jCalendar.getDayChooser().addPropertyChangeListener("day", this);
            // Firing the day property even when it is unchanged lets a click on the already
            // selected day still close the popup.
            jCalendar.getDayChooser().setAlwaysFireDayProperty(true);
            jCalendar.getMonthChooser().getComboBox().setEnabled(false);

            popup.add("Center", jCalendar);
            popup.pack();
        }

        public void propertyChange(PropertyChangeEvent e){
            // The visibility check ignores day events raised while show() is setting the calendar,
            // because the popup is still hidden at that point.
            if( "day".equals(e.getPropertyName()) && popup.isVisible() ){
                popup.setVisible(false);
                Date date = jCalendar.getCalendar().getTime();
                // A rejected date resets the calendar to the combo's date and leaves the combo
                // unchanged.
                if (dateChecker != null && !dateChecker.checkDate(date)){
                    Calendar calendar = jCalendar.getCalendar();
                    calendar.setTime(getDate());
                    jCalendar.setCalendar(calendar);
                }
                else
                    setDate(date);
            }
        }
    }
    
/*  ------------------------------------------------------- IStateable implements */
    
	public void restoreState(Properties prop, String part) {
		// Any stored object is put back as the item as it is. Without a stored value, initialDate
		// is formatted through setDate.
		Object oldSelected = prop.get(part+".DateComboBox");
		
		if (oldSelected != null){
			setSelectedItem(oldSelected);
		}
		else{
			setDate(initialDate);
		}
	}

	public void saveState(Properties prop, String part) {
		Object selectedItem = getSelectedItem();
		
		if (selectedItem != null){
		    prop.put(part+".DateComboBox", selectedItem);
		}
		else{
			// When nothing is selected, the initial date is saved as formatted text, so a later
			// restore shows that date.
			prop.put(part+".DateComboBox", dateFormat.format(initialDate));
		}
	}
}
