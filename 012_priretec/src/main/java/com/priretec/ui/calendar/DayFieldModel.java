package com.priretec.ui.calendar;

import java.util.Calendar;
import java.util.Observable;

/**
 * DayFieldModel
 * 
 * Describes a change-able model for DayField. This Model is a default month 
 * chooser model it try to find always valid dates when it is internal changing
 * Current Dates. 
 * An own Model class can change the Community of changing the day.
 *
 */
public class DayFieldModel extends Observable {
	//data model
	private Calendar selectedDay;

	//CONSTRUCTOR
	
	public DayFieldModel(){
		this(Calendar.getInstance());
	}
	
	/**
	 * Creates an instance of DayFieldModel with given start Date
	 * @param initialDay
	 *            The initial day, the Model will set (must never be null)
	 */
	public DayFieldModel(Calendar initialDay){
		if (initialDay == null){
			throw new NullPointerException();
		}
		
		selectedDay = initialDay;
	}

	/**
	 * the actual state of the model:
	 * returns a clone of the calendar that represents the current date state
	 */
	public synchronized Calendar getSelectedDay(){
		// Returns a copy, so callers cannot change the state without observers being notified.
		return (Calendar)selectedDay.clone();
	}
	
	/**
	 * changes the Day of the month to a new day in the actual used month and 
	 * year, the limits of the month will be followed when the new day.
	 * The listeners will be notified with the new day.
	 * @param newDay the new day in this month, clamped to the actual minimum 
	 *               and maximum of the month
	 * 
	 */
	synchronized public void setDayOfMonth(int newDay){
		// Clamps to the month. Example: in a non-leap February, 31 becomes 28 and 0 becomes 1.
		if (selectedDay.getActualMinimum(Calendar.DAY_OF_MONTH) > newDay){
			newDay = selectedDay.getActualMinimum(Calendar.DAY_OF_MONTH);
		}
		if (selectedDay.getActualMaximum(Calendar.DAY_OF_MONTH) < newDay){
			newDay = selectedDay.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		this.selectedDay.set(Calendar.DAY_OF_MONTH, newDay);
		
		setChanged();
		// Observers get a copy, not the model's own calendar.
		notifyObservers((Calendar)selectedDay.clone());
	}

	/**
	 * Moves the actual day to the new Month and Year. The methode calculates 
	 * the best fitting day of the month, that means:
	 * If the old day of month could be used in the new month then it will be 
	 * used, if the next fitting day is used otherwise.
	 * For the rules {@link setDayOfMonth()} using in this methode, too.
	 * Fireing notify to all Observers.
	 * @param newMonth the month to select ( <tt>Calendar.JANUARY</tt> to 
	 *                 <tt>Calendar.DECEMBER</tt>, clamped to the actual 
	 *                 minimum and maximum otherwise)
	 */
	synchronized public void setMonth(int newMonth){
		//create a copy of today
		Calendar temp = (Calendar)selectedDay.clone();

		//validate data
		if (selectedDay.getActualMinimum(Calendar.MONTH) > newMonth){
			newMonth = selectedDay.getActualMinimum(Calendar.MONTH);
		}
		if (selectedDay.getActualMaximum(Calendar.MONTH) < newMonth){
			newMonth = selectedDay.getActualMaximum(Calendar.MONTH);
		}
		
		//find next fitting month
		temp.set(Calendar.DAY_OF_MONTH, 
		    temp.getActualMinimum(Calendar.DAY_OF_MONTH));
		// The day was set to the minimum first, so changing from January 31 to February cannot
		// roll over into March.
		temp.set(Calendar.MONTH, newMonth);
		
		//correct day of month
		if (temp.getActualMaximum(Calendar.DAY_OF_MONTH) 
				< selectedDay.get(Calendar.DAY_OF_MONTH)){
			// Example: January 31 moved to a non-leap February gives February 28.
			temp.set(
			    Calendar.DAY_OF_MONTH, 
			    temp.getActualMaximum(Calendar.DAY_OF_MONTH)
			);
		}
		else{
			temp.set(Calendar.DAY_OF_MONTH, selectedDay.get(Calendar.DAY_OF_MONTH));
		}
		
		//set correct Day
		this.selectedDay = temp;
		
		setChanged();
		notifyObservers((Calendar)selectedDay.clone());
	}

	/**
	 * Moves the actual day to the new Year. The methode calculates 
	 * the best fitting day of the year, that means:
	 * If the old day of month could be used the new calculated year then it 
	 * will be used. If the day does not exist, the new day will be the last 
	 * day of the same month in the new year.
	 * For the rules {@link setDayOfMonth()} using in this methode, too.
	 * Fireing notify to all Observers.
	 * @param newYear the year to chooses
	 */
	synchronized public void setYear(int newYear){
		//create a copy of today
		Calendar temp = (Calendar)selectedDay.clone();
		
		//change to first day 
		temp.set(Calendar.DAY_OF_MONTH,  
		    temp.getActualMinimum(Calendar.DAY_OF_MONTH));
		// The day was set to the minimum first. Example: February 29, 2024 moved to 2023 gives
		// February 28.
		temp.set(Calendar.YEAR, newYear);
		
		if (temp.getActualMaximum(Calendar.DAY_OF_MONTH) 
				< selectedDay.get(Calendar.DAY_OF_MONTH)){
			temp.set(
			    Calendar.DAY_OF_MONTH, 
			    temp.getActualMaximum(Calendar.DAY_OF_MONTH)
			);
		}
		else{
			temp.set(Calendar.DAY_OF_MONTH, selectedDay.get(Calendar.DAY_OF_MONTH));
		}
		
		this.selectedDay = temp;
		setChanged();
		notifyObservers((Calendar)selectedDay.clone());
	}
	
	/**
	 * Sets a new Date. When the new Date is not the existing 
	 * Date then the observer will be notified.
	 * 
	 * @param newSelectedDay A Calendar which isn't null. If the model already 
	 *                    contains this Date, the observers will not be notified
	 * @exception throws NullPointerException if <code>newSelectedDay</code> is null
	 */
	public void setSelectedDay(Calendar newSelectedDay) {
		
		// Checked before locking, so a null value never replaces the state.
		if(newSelectedDay == null) {
			throw new NullPointerException(); 
		}
		
		synchronized(this){
			if(!selectedDay.equals(newSelectedDay)) {
				// Stores the given instance itself and passes it to observers. An equal calendar
				// causes no notification.
				selectedDay = newSelectedDay;
				setChanged();
				notifyObservers(newSelectedDay);
			}
		}
	}
}
