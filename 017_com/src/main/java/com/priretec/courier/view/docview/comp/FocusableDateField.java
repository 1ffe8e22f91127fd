/*
 * Edits a date in a Swing text field backed by a DateDocument that holds the day, month and year
 * parts. Every insert or removal runs checkError, which validates the parts and drives setError.
 * setError keeps the current error level in atError, turns the text red and shows a popup message
 * above the field; clearing the error restores the saved colour. Focus handling switches the
 * document into and out of its focus mode and remembers the text for Escape. Key bindings open a
 * calendar dialog, enter today's date or toggle the error popup, and getText returns the date in
 * valueFormat when it is valid, else the raw document text.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.calendar.CalendarPanelEx;
import com.priretec.ui.field.DateDocument;
import com.priretec.ui.field.ErrorMsgComponent;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FocusableDateField extends FocusableTextField implements DocumentListener
{
	private static final String EMPTY_YEAR = "Не полностью указан год";
	private static final String EMPTY_MONTH = "Не указан месяц";
	private static final String EMPTY_DAY = "Не указан день";
	private static final String YEAR_ERROR = "Не верное значение года: ";
	private static final String DEF_PATTERN = "dd.MM.yyyy";

	/**
	 * Output format used only by getText. It is separate from the display pattern held in formater
	 * and is replaced by setFormat.
	 */
	private DateFormat valueFormat = new SimpleDateFormat(DEF_PATTERN);
	
	
	

    protected boolean allowEdit = true;
	/**
	 * Set by requestFocus when the caret is at or past the document end, and consumed by
	 * focusGained, which then moves the caret to the end.
	 */
	protected boolean caretAtEnd = false;

	private char hotKey = 0;

	private SimpleDateFormat formater;
	private String formatString;
	/**
	 * Text captured on focus gain; Escape restores it when no error popup is shown.
	 */
	private String oldText;
	private Popup popup;
	private ErrorMsgComponent component;
	private Color fg;
	
	/**
	 * Current error level, 0 when there is none: 1 for a day beyond the month end, 2 for a missing
	 * day, 3 for a missing month, 4 for an incomplete year and 5 for a year below the document
	 * minimum.
	 */
	private int atError;
	private boolean errorShown;
	private boolean errorMustShow;
	/**
	 * True after a removal and false after an insertion; when autoYear is on, only a true value
	 * lets a short year raise the incomplete-year error.
	 */
	private boolean beUpdate;
	private boolean autoYear;
	private DateDocument doc;
	
	/**
	 * True only when a non-empty tooltip was set; otherwise the tooltip shows the current date.
	 */
	private boolean showToolTip;
	
	private static final String DATE_WAS_NOT_SET_STRING = "";
	

	public FocusableDateField()
	{
		this("", 20, DEF_PATTERN);
	}
	
	public FocusableDateField(String text, int length, DateFormat pattern)
	{
		// Only a SimpleDateFormat is accepted, since its pattern string is read; a null format
		// falls back to dd.MM.yyyy.
		this(text, length, pattern == null ? DEF_PATTERN : ((SimpleDateFormat)pattern).toPattern());
	}
	
	/**
	 * Order matters here. The DateDocument must be installed and listened to before setPattern
	 * passes the pattern to it, and before setText, whose insertion already runs checkError. The
	 * foreground is saved first so that clearing an error can restore it.
	 */
	public FocusableDateField(String aText, int aLength, String pattern)
	{
		super(aLength);
		super.setToolTipText("");
		showToolTip = false;
		super.setDocument(doc = new DateDocument());
		
		doc.addDocumentListener(this);
		
		super.addFocusListener(new FieldFocusListener());
		
		registerKeyboardActions();
		fg = super.getForeground();
		atError = 0;
		beUpdate = true;
		autoYear = false;
		errorShown = false;
		errorMustShow = true;
		setPattern(pattern);
		setText(aText);
	}
	
	/**
	 * @see javax.swing.text.JTextComponent#setToolTipText(String)
	 */
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		showToolTip = text != null && text.length() > 0;
	}
	
	/**
	 * Задает комбинацию клавиш для быстрого перехода к полю
	 * @param hotKey char
	 */
	public void setHotKey(char hotKey)
	{
		this.hotKey = hotKey;
	}
	
	public char getHotKey()
	{
		return hotKey;
	}
	
	/**
	 * Не устанавливаем длину поля
	 * @param length int
	 * @param soft boolean
	 * @return boolean
	 */
	public boolean setLength(int length, boolean soft)
	{
		return true;
	}

	/**
	 * @see IFocusable#canGoAway(int)
	 */
	public boolean canGoAway(int direction)
	{
		// Direction 1 lets focus leave only with the caret at position 0, and direction 2 only
		// with the caret at the text end. Directions 3 and 4 always allow it, and any other value
		// refuses. For 12.05.2024 with the caret at 3, directions 1 and 2 both return false.
		int current = getCaretPosition();
		int length = getDocument().getLength();
		
		switch(direction)
		{
			case 1: if(current == 0) return true; break;
			case 2: if(current == length) return true; break;
			case 3: case 4: return true;
		}
		return false;
	}

	/**
	 * Разрешить/запретить редактирование поля
	 * @param allow boolean
	 */
	public void setAllowEdit(boolean allow)
	{
		try
		{
			this.allowEdit = allow;
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * Задание шаблона для форматирования
	 * @param format DateFormat
	 */
	public void setPattern(DateFormat format)
	{
		// Throws ClassCastException for a DateFormat that is not a SimpleDateFormat.
		setPattern(((SimpleDateFormat)format).toPattern());
	}
	
	/**
	 * Задание шаблона для форматирования
	 * @param pattern String
	 */
	public void setPattern(String pattern)
	{
		formatting = true;
		formatString = pattern;
		// The display formatter and the document format are rebuilt from the same pattern, so the
		// tooltip, calendar result and Ctrl+Space text match what the document parses.
		formater = new SimpleDateFormat(formatString);
		doc.setFormat(formatString);
		formatting = false;
	}
	
	/**
	 * @return Date
	 */
	public Date getDate()
	{
		return getDate(false);
	}
	
	/**
	 * @param noNulls boolean
	 * @return Date
	 */
	public Date getDate(boolean noNulls)
	{
		// The current moment is handed to the document together with the noNulls flag; getText and
		// focusGained pass true.
		return doc.getCalendar(new Date(), noNulls).getTime();
	}
	
	/**
	 * @see javax.swing.text.JTextComponent#getToolTipText(MouseEvent)
	 */
	public String getToolTipText(MouseEvent event)
	{
		if(!showToolTip)
		{
			try{
				// Any failure while building the date from the document yields the literal tooltip
				// text ERROR.
				return formater.format(doc.getCalendar().getTime());
			}catch(Exception e)
			{
				return "ERROR";
			}
		}
		return super.getToolTipText();
	}
	
	public void nextGroup()
	{
	}
	
	public void prevGroup()
	{
	}
	
	/**
	 * Виызов диалоговой панели календаря
	 */
	public void showCalendar()
	{
		// The dialog opens only for a visible, editable and enabled field.
		if(!isShowing() || !isEditable() || !isEnabled()) return;

		CalendarDialog dialog = new CalendarDialog((Frame)SwingUtilities.windowForComponent(this), true);
		dialog.setDate(getDate());
		dialog.show();
		// обновляем поле после окончания работы с диалоговой панелью
		if(dialog.getReturnStatus() == CalendarPanelEx.RET_OK)
		{
			if(formater == null)
				createFormater();
				
			// The chosen date is written as text in the display pattern, so it goes through the
			// same document insert and checkError path as typed input.
			setText(formater.format(dialog.getDate()));
		}
	}
	
	private void createFormater()
	{
		formater = new SimpleDateFormat(formatString);
	}
	
	private void clearError()
	{
		setError(null, 0, 0 , 0);
	}
	
	private void showError()
	{
		// Does nothing when there is no error or the popup is already up, so repeated calls never
		// stack popups.
		if(!isShowing() || !isEditable() || !isEnabled() || atError == 0 || errorShown) return;

		Point pos = getLocationOnScreen();
		int h = component.getPreferredSize().height;
		// The message component is placed above the field's top edge, lifted by its own preferred
		// height plus 5 pixels.
		popup = PopupFactory.getSharedInstance().getPopup(this, component, pos.x, pos.y - h - 5);
        popup.show();
        
		errorShown = true;
	}
	
	private void hideError()
	{
		if(popup != null && errorShown)
		{
			popup.hide();
			errorShown = false;
		}
	}
	
	private void registerKeyboardActions()
	{
		// Alt+Enter opens the calendar, Ctrl+Space enters today, Escape hides the error or
		// restores the old text, and Ctrl+F1 toggles the error popup; Enter and Ctrl+Left/Right go
		// to listeners whose bodies do nothing.
		KeyStroke enter = KeyStroke.getKeyStroke	(KeyEvent.VK_ENTER, 0);
		KeyStroke alt_enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
		KeyStroke ctrl_space = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);
		KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		KeyStroke ctrl_left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK);
		KeyStroke ctrl_right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK);
		KeyStroke ctrl_f1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK);
		
		registerKeyboardAction(new EnterAction(), enter, WHEN_FOCUSED);
		registerKeyboardAction(new CalendarAction(), alt_enter, WHEN_FOCUSED);
		registerKeyboardAction(new CurrentDateAction(), ctrl_space, WHEN_FOCUSED);
		registerKeyboardAction(new CancelAction(), esc, WHEN_FOCUSED);
		registerKeyboardAction(new PrevGroupAction(), ctrl_left, WHEN_FOCUSED);
		registerKeyboardAction(new NextGroupAction(), ctrl_right, WHEN_FOCUSED);
		registerKeyboardAction(new ShowErrAction(), ctrl_f1, WHEN_FOCUSED);
	}
	
	public void setError(String string, int errLevel)
	{
		// Passing -1 for day and month makes the message plain text.
		setError(string, -1, -1, errLevel);
	}

	public void setError(String string, int day, int month, int errLevel)
	{
		int err = 0;
		
		if(string != null)
		{
			if(component == null)
				component = new ErrorMsgComponent();
				
			// A non-positive day or month selects a plain message. Otherwise the component gets
			// the message together with day and month, as checkError does for a day beyond the
			// month end.
			if(day <= 0 || month <=0)
			{
				component.setMessage(string);
				err = errLevel;
			}
			else
			{
				component.setData(string, day, month);
				err = errLevel;
			}
			
			// A zero level only updates the message text and leaves atError, colour and popup
			// untouched.
			if(err != 0)
			{
				// A different level hides the old popup, so that showError, which skips while a
				// popup is shown, builds a new one with the new message.
				if(atError != err) hideError();
		
				// Red is applied only on the transition from no error, while fg still holds the
				// colour saved in the constructor.
				if(atError == 0)
					super.setForeground(Color.red);
					
				atError = err;
				
				showError();
			}
		}
		else
		if(atError != 0)
		{
			atError = 0;
			super.setForeground(fg);
			hideError();
		}
	}
	
	/**
	 * Notification from document that attributes were changed
	 *
	 * @param e notification of an attribute change to a document.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}

	/**
	 * Notification from document that there were insertions.
	 *
	 * @param e notification of insertion to a document.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		// An insertion marks beUpdate false before validation, so with autoYear on, a partly typed
		// year is not yet reported as incomplete.
		formatting = true;
		beUpdate = false;
		checkError();
		formatting = false;
	}

	/**
	 * Notification from document that there were removals.
	 *
	 * @param e notification of removal from a document.
	 */
	public void removeUpdate(DocumentEvent e)
	{
		formatting = true;
		// A removal marks beUpdate true, so a shortened year is reported as incomplete.
		beUpdate = true;
		checkError();
		formatting = false;
	}
	
	/**
	 * Переводит документ в режим фокуса и запоминает,
	 * стоит ли курсор в конце поля
	 */
	public void requestFocus()
	{
		formatting = true;
		
		if(isEditable() && isEnabled())
		{
			doc.toFocus(true);
		}
		
		super.requestFocus();
		
		// The caret position is read after focus was requested; focusGained then consumes
		// caretAtEnd.
		if (getCaret().getDot() >= ((DateDocument)getDocument()).getLength()) {
			caretAtEnd = true;
		}
		else
		{
			caretAtEnd = false;
		}
		formatting = false;
    }
    
	public String getText()
	{
		String result = getRawDateString();
		
		try {
			// Only a date with no error level and a document that reports itself correct is
			// reformatted; any exception falls back to the raw text.
			if(enteredDateIsCorrect())
			{
				result = valueFormat.format(getDate(true));
			}
		}catch (Exception e){
		}
    	
    	return result;
    }
    
	public boolean enteredDateIsCorrect()
	{
		boolean result = true;
		Document document = getDocument();
		
		if (document instanceof DateDocument)
		{
			DateDocument dateDocument = (DateDocument) document;
    		// With any document other than a DateDocument the result stays true.
    		result = atError == 0 && dateDocument.isCorrect();
		}

		return result;
	}    
	
	private String getRawDateString()
	{
		Document document = getDocument();
		String result = DATE_WAS_NOT_SET_STRING;
		
		if (document instanceof DateDocument)
		{
    		DateDocument dateDocument = (DateDocument)getDocument();
    		result = dateDocument.toRawString();
    		
    		if (result.length() == 0)
    		{
    			result = DATE_WAS_NOT_SET_STRING;
    		}
		}

		return result;
	}

    public void setText(String string)
    {
    	// Empty or null text is applied only when the field is already empty, has no error, or is
    	// not editable or enabled; otherwise an editable field showing an error keeps its input.
    	if (string == null || string.length() == 0)
    	{
	    	if (getDocument().getLength() == 0 || atError == 0 || !isEditable() || !isEnabled())
	        {
	    		super.setText(string);
	    	}
    	}
    	else
    	{
    		super.setText(string);
    	}
    }

	private boolean checkError()
	{
		// Checks day, then month, then year, and reports the first problem through setError with
		// its level. Returns true when the date is valid or the field counts as empty.
		int dayN = doc.getDay();
		int monthN = doc.getMonth();
		int yearN = doc.getYear();
		int yLen = ("" + yearN).length();
		
		// Single-digit years count as two characters, so year 5 gives yLen 2.
		if(yearN < 10) yLen++;
		
		// With no parts and under two characters of text the field counts as empty, and the error
		// state is left unchanged.
		if(dayN < 1 && monthN < 1 && yearN < 1 && doc.getLength() < 2)
			return true;
		
		if(dayN < 1)
		{
			setError(EMPTY_DAY, 2);
			return false;
		}

		if(monthN < 1)
		{
			setError(EMPTY_MONTH, 3);
			return false;
		}

		if(yLen == 0 || yearN < 1)
			beUpdate = false;
			
		// Example with a year length of 4: year 24 gives yLen 2, which is less than 4, so without
		// autoYear it is reported at level 4 and beUpdate is reset to false.
		if((yLen < doc.getYearLen() && (beUpdate || !autoYear)) || yearN < 0)
		{
			setError(EMPTY_YEAR, 4);
			beUpdate = false;
			return false;
		}

		// With autoYear on, years 51 to 99 become 1951 to 1999 and years 0 to 50 become 2000 to
		// 2050, written back to the document with the caret moved to the end. Any other year below
		// the document minimum is a level 5 error.
		if(autoYear)
		{
			if(yearN < 100 && yearN > 50) // от 51 до 99
			{
				yearN += 1900;
				setYear(yearN);
			}
			else
			if(yearN <= 50) // очевидно, 2000 - 2050 года
			{
				yearN += 2000;
				setYear(yearN);
			}
			else
			if(yearN < DateDocument.getMinYear())
			{
				setError(YEAR_ERROR + yearN, 5);
				return false;
			}
		}

		Calendar calendar = doc.getCalendar();
		
		calendar.set(Calendar.YEAR, yearN);
		// The 1-based month is shifted to the calendar's own base, so with a minimum of 0, month 2
		// becomes 1. Day 1 is set so that an earlier long day cannot push the month over before
		// the maximum is read.
		calendar.set(Calendar.MONTH, monthN - (1 - calendar.getMinimum(Calendar.MONTH)));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		int date = calendar.getActualMaximum(Calendar.DATE);
		
		// Example: 31.02.2023 gives a maximum of 28, so level 1 is set with the message 31:2:2023,
		// day 28 and month 2. A date within range clears any error.
		if(dayN > date)
		{
			setError(dayN + ":" + monthN + ":" + yearN, date, monthN, 1); // "День за пределами месяца"
			return false;
		}
		else
		{
			clearError();
		}
		
		return true;
	}
	
	private void setYear(int yearN)
	{
		doc.setYear(yearN);
		// After the year is rewritten, the caret is moved to the end of the new text.
		setCaretPosition(doc.getLength());
	}
	

	
	public void setFormat(DateFormat format)
	{
		this.valueFormat = format;
	}

	//* ------------------------------------------------------------------------
    //* Inner classes
    //* ------------------------------------------------------------------------
    
    /**
     * Класс реагирует на события исчезновения и возникновения фокуса
     */
    class FieldFocusListener implements FocusListener
    {
		public FieldFocusListener()
		{
		}
		
		/**
		 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent event)
		{
			formatting = true;
			// Escape restores this value: the date in the display pattern when it is correct,
			// otherwise the raw document text.
			oldText = getRawDateString();
			try {
				if(enteredDateIsCorrect())
					oldText = formater.format(getDate(true));
			}catch (Exception e){
			}
			if(isEditable() && isEnabled())
			{
				doc.toFocus(true);
			}
			// The caret jumps to the end only when requestFocus saw it there and nothing is
			// selected.
			if(caretAtEnd && getCaret().getDot() == getCaret().getMark())
			{
				getCaret().setDot(((DateDocument)getDocument()).getLength());
				caretAtEnd = false;
			}
			formatting = false;
		}
	
		/**
		 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
		 */
		public void focusLost(FocusEvent event)
		{
			formatting = true;
			if(isEditable() && isEnabled())
			{
				doc.toFocus(false);
			}
			// The popup is hidden on focus loss, but atError and the red colour remain.
			hideError();
			caretAtEnd = false;
			formatting = false;
		}
    }
	
	class EnterAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
		}
	}
	
	/**
	 * По нажатию показываем календарь
	 */
	class CalendarAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			showCalendar();
		}
	}
	
	/**
	 * При нажатии на Escape скрываем ошибку или восстанавливаем прежний текст
	 */
	class CancelAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// The first Escape hides a shown error popup; a later one restores the text saved at
			// focus gain.
			if(errorShown)
				hideError();
			else
				setText(oldText);
		}
	}
	
	class PrevGroupAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			
		}
	}
	
	class NextGroupAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			
		}
	}
	
	/**
	 * Установка текущей даты
	 */
	class CurrentDateAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Today's date is entered in the display pattern and validated like typed input.
			setText(formater.format(new Date()));
		}
	}
	
	/**
	 * Показ ошибки
	 */
	class ShowErrAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// showError still does nothing when there is no current error.
			if(!errorShown)
				showError();
			else
				hideError();
		}
	}
}
