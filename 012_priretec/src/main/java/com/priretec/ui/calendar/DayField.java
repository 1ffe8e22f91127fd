package com.priretec.ui.calendar;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * DayField
 *
 * Show the selected Day of the current month.
 * 
 * Can be regard to as the view in model-view-controller - model is the 
 * DayFieldModel.
 */

public class DayField extends JPanel implements Observer{
	private static final long serialVersionUID = 1L;
	//other fields
	private static Insets INSETS = new Insets(4, 8,  4, 8); // standard insets of a field 
	
	//color constants
	private static final Color DOW_BG = Color.BLUE;
	private static final Color DOW_FG = Color.WHITE;
	private static final Color SELECTED_BG = Color.BLUE;
	private static final Color SELECTED_FG = Color.WHITE;;

	//data model
	private JLabel[] daysOfWeek;
	private JLabel[] daysOfMonth;
	private JLabel[] pads;
	private DayFieldModel model;
	DaySelectorController controller = new DaySelectorController();
	
	//other fields
	private Locale locale;
	
	//synchronized fields
	private JLabel selectedDay; 
	private volatile Calendar dayToDisplay;
	
	//stores the influence to selected day
	private Color oldForeground;
	private Color oldBackground;
	
	//CONSTRUCTOR

	/**
	 * Constructor creates a DayField with an instance of a DayFieldModel with 
	 * the default locale. This field will never observed another DayFiedModel.
	 */
	
	private DayField(){
		this(new DayFieldModel());
	}
	
	/**
	 * Constructor creates a DayField with a given DayFieldModel. This 
	 * DayFieldModel must be not null.
	 */
	
	public DayField(DayFieldModel dayModel){
		this(dayModel, Locale.getDefault());
	}
	
	/**
	 * Constructor creates a DayField with a given DayFieldModel and a given 
	 * locale. This may be the default locale if dayLocale is null, but dayModel 
	 * may never be null 
	 * 
	 * @param dayModel a DayModel to observer (DayModel != null())
	 * @param dayLocale the locale to use (dayLocale == null == Default)
	 */
	public DayField(DayFieldModel dayModel, Locale dayLocale){
		if (dayModel == null){
			// The model supplies the initial date and change notifications, so it cannot be null.
			throw new NullPointerException("The Model could not be null!");
		}
		model = dayModel;
		
		if (dayLocale == null){
			this.locale = Locale.getDefault();
		} else{
			this.locale = dayLocale;
		}
		init();
		paintMonth();
		// Registered last, so update() cannot run before the labels and dayToDisplay exist.
		model.addObserver(this);
	}
	
	//INTERNAL methodes for view
	
	/**
	 * Initialize this JComponent - creates all JLabels needed for showing 
	 * days. These are the days of week, the days of month and empty boxes 
	 * for pads.
	 * Sets dayToDisplay.
	 *
	 */
	private void init(){
		dayToDisplay = model.getSelectedDay();	//get the actual Date
		// Work on a copy so that stepping through the weekdays leaves dayToDisplay unchanged.
		Calendar calendar = (Calendar)dayToDisplay.clone();
		
		//find/calculate the days of the week for the actual month
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		
		// One header label per weekday. For Gregorian values 1 to 7, that is 7 labels.
		daysOfWeek = new JLabel[calendar.getMaximum(Calendar.DAY_OF_WEEK) - 
		                        calendar.getMinimum(Calendar.DAY_OF_WEEK) + 1];
		
		//Create days of week fields							
		for(int i = 0; i < daysOfWeek.length; i++){
			daysOfWeek[i] = new JLabel(
				calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, 
				                        locale)) {

				/**
				 * Use final static insets
				 * @return Insets - the constant INSETS
				 */
				public Insets getInsets() {
					return INSETS;
				}
		
				/**
				 * Use final static insets
				 * @param Insets (ignored)
				 * @return Insets - the constant INSETS
				 */
				public Insets getInsets(Insets dummy) {
					return INSETS;
				}
				private static final long serialVersionUID = 1L;
				
			};
			
			daysOfWeek[i].setVerticalAlignment(SwingConstants.CENTER);
			daysOfWeek[i].setHorizontalAlignment(SwingConstants.CENTER);
			daysOfWeek[i].setBackground(DOW_BG);
			daysOfWeek[i].setForeground(DOW_FG);
			daysOfWeek[i].setOpaque(true);
			// Step one day, so label i gets the i-th weekday counted from the locale's first day
			// of week.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		//create pads if needed
		pads = new JLabel[daysOfWeek.length - 1];
		// At most one less than the weekday count, because the 1st always falls within the first
		// row.
		for (int i = 0; i< pads.length; i++){
			pads[i] = new JLabel(""){

				/**
				 * Use final static insets
				 * @return Insets - the constant INSETS
				 */
				public Insets getInsets() {
					return INSETS;
				}
		
				/**
				 * Use final static insets
				 * @param Insets (ignored)
				 * @return Insets - the constant INSETS
				 */
				public Insets getInsets(Insets dummy) {
					return INSETS;
				}
				private static final long serialVersionUID = 1L;
				
			};
			pads[i].setOpaque(false);
		}


		//Create the days of month fields
		daysOfMonth = new JLabel[calendar.getMaximum(Calendar.DAY_OF_MONTH) 
			                      - calendar.getMinimum(Calendar.DAY_OF_MONTH)+1];
		
		// Label text is the day number. DaySelectorController parses it back when a day is
		// clicked.
		int dayNo = calendar.getMinimum(Calendar.DAY_OF_MONTH);
		for(int i = 0; i < daysOfMonth.length; i++){
			daysOfMonth[i] = new JLabel((dayNo++) + ""){

				/**
				 * Use final static insets
				 * @return Insets - the constant INSETS
				 */
				public Insets getInsets() {
					return INSETS;
				}
		
				/**
				 * Use final static insets
				 * @param Insets (ignored)
				 * @return Insets - the constant INSETS
				 */
				public Insets getInsets(Insets dummy) {
					return INSETS;
				}
				private static final long serialVersionUID = 1L;
				
			};

			daysOfMonth[i].setVerticalAlignment(SwingConstants.CENTER);
			daysOfMonth[i].setHorizontalAlignment(SwingConstants.CENTER);
			daysOfMonth[i].setOpaque(true);
			daysOfMonth[i].addMouseListener(controller);
		}
		
		//initialize the selected day label
		selectedDay = null;
		
		// Zero rows lets GridLayout add rows as needed; the column count equals the weekdays.
		setLayout(new GridLayout(0, daysOfWeek.length));
	}

	/**
	 * paint the full days of month, the selected day is shown separately, the 
	 * pads so that the days will begin with the first day of a week in the 
	 * actual month
	 *
	 */
	private void paintMonth(){
		//is a day already selected? -> deselect it and dispose it's color
		if (selectedDay != null){
			// Restore the colors before rebuilding, so the label looks normal if it is reused in
			// another month.
			selectedDay.setBackground(oldBackground);
			selectedDay.setForeground(oldForeground);
		}
		
		//Calculate layout from actual Dates (synchronized)
		Calendar calendar = dayToDisplay;

		//removes the hole page
		removeAll();
		
		//paint days of week
		for (int i = 0; i < daysOfWeek.length; i++){
			add(daysOfWeek[i]);
		}
		
		//paint space for pads
		int amountOfPads = (daysOfWeek.length  
			+ (calendar.get(Calendar.DAY_OF_WEEK) 
				- (calendar.get(Calendar.DAY_OF_MONTH) 
					- calendar.getActualMinimum(Calendar.DAY_OF_MONTH)) 
			- calendar.getFirstDayOfWeek()) % daysOfWeek.length) % daysOfWeek.length;

		//paint pads
		for (int i = 0; i < amountOfPads; i++){
			// amountOfPads is the column of the 1st of the month. Example: Friday the 10th with
			// Monday first: 7 + (6 - 9 - 2) % 7 = 2, then 2 % 7 = 2 pads. The 1st is a Wednesday.
			// The outer addition and second modulo are needed because Java's % can yield a
			// negative value.
			add(pads[i]);
		}

		//paint days of month
		for (int i = 0; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH) 
		                    - calendar.getMinimum(Calendar.DAY_OF_MONTH); i++){
			// Only this month's actual days are added, e.g. 28 in a non-leap February. The spare
			// labels stay out of the panel.
			add(daysOfMonth[i]);
		}

		//get the active Date
		selectedDay = daysOfMonth[calendar.get(Calendar.DAY_OF_MONTH) 
		                           - calendar.getMinimum(Calendar.DAY_OF_MONTH)];
		// Remember the label's own colors so they can be restored when another day is selected.
		oldBackground = selectedDay.getBackground();
		oldForeground = selectedDay.getForeground();
		selectedDay.setBackground(SELECTED_BG);
		selectedDay.setForeground(SELECTED_FG);
		
		//validate layout
		validate();
	}

	/**
	 * Paint the selected day
	 *
	 */
	private void paintSelectedDay(){
		//already a selecetd day - free last selected day
		if (selectedDay != null){
			selectedDay.setBackground(oldBackground);
			selectedDay.setForeground(oldForeground);
		}
		
		//calculate new selected day (synchronized)
		Calendar calendar = dayToDisplay;
		selectedDay = daysOfMonth[calendar.get(Calendar.DAY_OF_MONTH) 
		                           - calendar.getMinimum(Calendar.DAY_OF_MONTH)];

		//get new selected day
		oldBackground = selectedDay.getBackground();
		oldForeground = selectedDay.getForeground();
		selectedDay.setBackground(SELECTED_BG);
		selectedDay.setForeground(SELECTED_FG);
	}
	
	//CONTROLLING methodeses

	/**
	 * The DaysOflModel has changed - update this component if the actual day 
	 * isn't so.
	 * 
	 * @param o the changed observable object
	 * @param arg the changed Field
	 */
	public void update(Observable o, Object arg) {
		//Is it the right model?
		if (model.equals(o)){
			//get the actual Date from the Model
			Calendar calendar = model.getSelectedDay();
			
			//Start output of calendar (synchronized)
			synchronized(this){
				//Is it the old month to paint??
				if ((calendar.get(Calendar.YEAR) == dayToDisplay.get(Calendar.YEAR)) 
					&& (calendar.get(Calendar.MONTH) == dayToDisplay.get(Calendar.MONTH))){
						
					//just the day of the month has been changed, just paint a 
					//marked selected month
					if (calendar.get(Calendar.DAY_OF_MONTH) != 
						dayToDisplay.get(Calendar.DAY_OF_MONTH)){
							
						//set new selected Date, then unmark old selected day and 
						//mark the new selected Day
						dayToDisplay = calendar;
						// Same month with a new day: only the highlight moves. A new month or year
						// rebuilds the grid, since pads and day count change.
						paintSelectedDay();
					}
					//the model runs to track update, just set new time
					else{
						// Same day: store the new calendar anyway, so its other fields stay
						// current without repainting.
						dayToDisplay = calendar;
					}
				}
				else{
					// then the whole view must be changed!!
					dayToDisplay = calendar;
					paintMonth();
				}
			}
		}
	}

	/**
	 * This controller of all day events is calling the update methode of 
	 * the model, to inform the model of changing
	 */
	class DaySelectorController extends MouseAdapter{
		/**
		 * A label text that cannot be parsed as a number is ignored. The model clamps any number
		 * to the month's days.
		 */
		public void mouseClicked(MouseEvent e) {
			int dayNo;
			if (e.getSource() instanceof JLabel){
				try{
					dayNo = Integer.parseInt(((JLabel)e.getSource()).getText());
					model.setDayOfMonth(dayNo);
				}
			    // if JLabel.getText is null
			    catch (NullPointerException npe){
		        }
			    // if text is not parseable
			    catch (NumberFormatException nfe){
			    }
			}
		}
	}

	/**
	 * Listeners go to the day-of-month labels only, so clicks on weekday headers or pads never
	 * reach them.
	 */
	public void addMouseListener(MouseListener listener) {
		// add listener to all daysOfMonth
		for (int i = 0; i < daysOfMonth.length; i++){
			daysOfMonth[i].addMouseListener(listener);
		}
	}
	
	public void removeMouseListener(MouseListener listener) {
		// remove listener of all daysOfMonth
		for (int i = 0; i < daysOfMonth.length; i++){
			daysOfMonth[i].removeMouseListener(listener);
		}
	}

	/**
	 * Reads the model, not dayToDisplay.
	 */
	public Date getDate() {
		return model.getSelectedDay().getTime();
	}
	
	public int getDay() {
		return model.getSelectedDay().get(Calendar.DAY_OF_MONTH);
	}
	
	public int getMonth() {
		return model.getSelectedDay().get(Calendar.MONTH);
	}
	
	public int getYear() {
		return model.getSelectedDay().get(Calendar.YEAR);
	}
	
	public void setDate(Date date) {
	}
	
	public int getTodayDay() {
		return getDay();
	}
	
	public int getTodayMonth() {
		return getMonth();
	}
	
	public int getTodayYear() {
		return getYear();
	}
	
	public ImageIcon getTodayIcon() {
		return new ImageIcon();
	}
}
