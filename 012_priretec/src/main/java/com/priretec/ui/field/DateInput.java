/*
 * Text field for entering a date through a DateDocument, checking the day, month and year after
 * every insert or remove and reporting problems in a popup above the field. Document events call
 * checkError, which reads the parts from the document and passes either null or a message to
 * setError. setError records the error kind in atError, turns the text red and shows an
 * ErrorMsgComponent through PopupFactory. Focus changes are passed to the document and hide the
 * popup. Alt+Enter opens a calendar dialog, and the chosen date is written back as text, so it is
 * checked again.
 */
package com.priretec.ui.field;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.calendar.CalendarPanelEx;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DateInput extends JTextField implements DocumentListener
{
   /**
    * Messages shown for a missing year, a missing month and a missing day, and a prefix that is
    * followed by a year below minYear.
    */
   private static final String EMPTY_YEAR = "Не указан год", 
      EMPTY_MONTH = "Не указан месяц", EMPTY_DAY = "Не указан день",
      YEAR_ERROR = "Неверное значение года: ";
   
   private SimpleDateFormat formater;
   private int minYear = 1;
   private String formatString;
   private Popup popup;
   private ErrorMsgComponent component;
   
   /**
    * Foreground read at construction, restored when the error clears.
    */
   private Color fg;
   /**
    * Error kind: 0 for none, 1 for a day beyond the month's length (detailed panel), 2 for a plain
    * message; errorShown tracks whether the popup is visible, apart from atError.
    */
   private int atError;
   private boolean errorShown;
   
   private DateDocument doc;
   
   public DateInput( String pattern )
   {
      super(20);
      // The document must exist before setPattern, which passes the format to it; the foreground
      // is read before any error can turn it red.
      super.setDocument( doc = new DateDocument());
      doc.addDocumentListener(this);
      super.setToolTipText("Дата ограничения");
      super.addFocusListener(new FieldFocusListener());
      registerKeyboardActions();
      fg = super.getForeground();
      atError = 0;
      errorShown = false;
      setPattern(pattern);
   }
   
   /**
    * Устанавливает минимальное значение года с которого контролируется ввод
    * даты
    * @param minYear минимальное значение года, по умолчанию - 1
    */
   public void setMinYear( int minYear )
   {
      this.minYear = minYear;
   }
   
   /**
    * Устанавливае новый формат для ввода дат
    */
   public void setPattern( String pattern )
   {
      this.formatString = pattern;
      this.formater = new SimpleDateFormat(formatString);
      this.doc.setFormat( formatString );
   }
   
   /**
    * Возвращает введенную дату
    */
   public Date getDate()
   {
      return doc.getCalendar().getTime();
   }
   
   /**
    * Устанавливает дату
    */
   public void setDate( Date date )
   {
      doc.setDate(date);
   }
   
   /**
    * Если в компоненте допущена ошибка метод вернет соответствующее 
    * сообщение об ошибке, иначе текущий дату.
    */
   public String getToolTipText()
   {
      // While an error exists the tooltip is the error text from ErrorMsgComponent.toString.
      // Otherwise the tooltip set in the constructor is used, and the formatted date appears only
      // if that tooltip has been cleared to blank; a formatting failure leaves the tooltip
      // unchanged.
      if( atError != 0 && component != null )
         return component.toString();
      else
      {
         String tt = super.getToolTipText();
         if( tt == null || tt.trim().length() == 0 )
         {
            try
            {
               tt = formater.format( getDate());
            }catch(Exception ex){}
         }
         return tt;
      }
   }
   
   public void nextGroup()
   {
      
   }
   
   public void prevGroup()
   {
      
   }
   
   /**
    * Отображает календарь для выбора даты
    */
   public void showCalendar()
   {
      CalendarDialog dialog = null;
      // The calendar is parented to the field's window, and any owner that is not a Frame is cast
      // to Dialog.
      Window owner = SwingUtilities.windowForComponent(this);
      if( owner instanceof Frame)
         dialog = new CalendarDialog( (Frame)owner, true );
      else
         dialog = new CalendarDialog((Dialog)owner, true);
      dialog.setDate( getDate() );
      dialog.setVisible(true);
      // Status RET_OK means the date was accepted. setText goes through the document, so the new value
      // is checked again by checkError.
      if( dialog.getReturnStatus() == CalendarPanelEx.RET_OK)
      {
         // setPattern already builds the formatter from the constructor on, so this branch is a
         // fallback.
         if( formater == null )
            createFormater();
         setText( formater.format( dialog.getDate()));
      }
   }
   
   private void createFormater()
   {
      this.formater = new SimpleDateFormat(this.formatString);
   }
   
   /**
    * Отображение более подробной информации об ошибке
    */
   private void showError()
   {
      // An old popup is hidden when the error is gone or it is still showing; one already hidden
      // by hideError is simply replaced.
      if( popup != null && (atError == 0 || errorShown))
         popup.hide();
      // сообщение об ошибке ещё не создано
      if( component == null )
         return;
      // The popup's bottom sits 5 pixels above the field, so y is the field's screen y minus the
      // panel's preferred height minus 5; getLocationOnScreen needs the field to be showing.
      Point pos = getLocationOnScreen();
      int h = component.getPreferredSize().height;
      popup = PopupFactory.getSharedInstance().getPopup( this, component,
         pos.x, pos.y - h - 5);
      popup.show();
      errorShown = true;
   }
   
   /**
    * Завершение отображения ошибки
    */
   private void hideError()
   {
      if( popup != null && errorShown )
      {
         popup.hide();
         errorShown = false;
      }
   }
   
   /**
    * Регистрация всех комбинаций клавиш для интерфейса даты
    */
   private void registerKeyboardActions()
   {
      // All bindings use WHEN_FOCUSED, so they fire only while this field has the focus.
      KeyStroke alt_enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
         KeyEvent.ALT_MASK);
      KeyStroke esc = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0);
      KeyStroke ctrl_left = KeyStroke.getKeyStroke( KeyEvent.VK_LEFT,
         KeyEvent.CTRL_MASK);
      KeyStroke ctrl_right = KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT,
         KeyEvent.CTRL_MASK);
      KeyStroke ctrl_f1 = KeyStroke.getKeyStroke( KeyEvent.VK_F1,
         KeyEvent.CTRL_MASK);
      
      // по alt-enter открывает календарь для выбора даты
      registerKeyboardAction( new CalendarAction(), alt_enter,
         WHEN_FOCUSED);
      // по кнопке Esc закрывает ошибку
      registerKeyboardAction( new CancelAction(), esc, WHEN_FOCUSED);
      // ctrl-left зарезервирован для перехода на предыдущую группу дат
      registerKeyboardAction( new PrevGroupAction(), ctrl_left, WHEN_FOCUSED);
      // ctrl-right зарезервирован для перехода на следующую группу дат
      registerKeyboardAction( new NextGroupAction(), ctrl_right, WHEN_FOCUSED);
      // ctrl-f1 показывает сообщение об ошибке при вводе даты
      registerKeyboardAction( new ShowErrAction(), ctrl_f1, WHEN_FOCUSED);
   }
   
   public void setError( String msg )
   {
      setError(msg, -1, -1);
   }
   
   /**
    * A positive day and month select the detailed panel (kind 1), and anything else shows date as
    * a plain message (kind 2); null clears the error.
    */
   public void setError( String date, int day, int month )
   {
      int err = 0;
      if( date != null )
      {
         if( component == null )
            component = new ErrorMsgComponent();
         if( day > 0 && month > 0 )
         {
            component.setData(date, day, month);
            err = 1;
         }else
         {
            component.setMessage(date);
            err = 2;
         }
         if( err != 0 )
         {
            // Switching the error kind hides the old popup first; red is applied only when leaving
            // the no-error state.
            if( atError != err )
               hideError();
            if( atError == 0 )
               super.setForeground(Color.red);
            atError = err;
            showError();
         }
      }else if( atError != 0 )
      {
         atError = 0;
         super.setForeground(fg);
         hideError();
      }
   }

   public void changedUpdate(DocumentEvent e)
   {
      // не используется
   }

   public void insertUpdate(DocumentEvent e)
   {
      checkError();
   }

   public void removeUpdate(DocumentEvent e)
   {
      checkError();
   }
   
   private boolean checkError()
   {
      // Parts below 1 count as missing; an entirely empty date passes without changing the current
      // error state.
      int dayN = doc.getDay();
      int monthN = doc.getMonth();
      int yearN = doc.getYear();
      
      if( dayN < 1 && monthN < 1 && yearN < 1 )
         return true;
      // Checks run in the order day, month, year, minYear, then month length, so only the first
      // problem found is reported.
      if( dayN < 1 )
      {
         setError( EMPTY_DAY );
         return false;
      }
      if( monthN < 1 )
      {
         setError( EMPTY_MONTH );
         return false;
      }
      if( yearN < 1 )
      {
         setError( EMPTY_YEAR );
         return false;
      }
      if( yearN < minYear)
      {
         setError( YEAR_ERROR + yearN );
         return false;
      }
      Calendar calendar = doc.getCalendar();
      calendar.set( Calendar.YEAR, yearN );
      calendar.set( Calendar.MONTH, monthN -1 );
      // Day is set to 1 before asking for the month's length, so a day already in the calendar
      // cannot roll it into the next month; e.g. day 31, month 4, year 2023 gives a maximum of 30
      // and setError("31:4:2023", 30, 4).
      calendar.set( Calendar.DAY_OF_MONTH, 1 );
      int date = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
      if( dayN > date )
      {
         setError( dayN +":" + monthN + ":" + yearN, date, monthN);
         return false;
      }
      setError( null );
      return true;
   }
   
   /**
    * Losing focus only hides the popup; atError and the red text stay, so Ctrl+F1 can show the
    * message again.
    */
   class FieldFocusListener implements FocusListener
   {
      public FieldFocusListener(){}

      public void focusGained(FocusEvent e)
      {
         doc.toFocus(true);
      }

      public void focusLost(FocusEvent e)
      {
         doc.toFocus(false);
         hideError();
      }
   }

   class EnterAction implements ActionListener
   {
      public void actionPerformed(ActionEvent ae)
      {
      }
   }
   
   class CalendarAction implements ActionListener
   {
      public void actionPerformed(ActionEvent ae)
      {
         showCalendar();
      }
   }
   
   /**
    * Esc hides the popup but keeps the error state and the red text.
    */
   class CancelAction implements ActionListener
   {
      public void actionPerformed(ActionEvent ae)
      {
         hideError();
      }
   }
   
   class PrevGroupAction implements ActionListener
   {
      public void actionPerformed( ActionEvent ae )
      {
         
      }
   }
   
   class NextGroupAction implements ActionListener
   {
      public void actionPerformed( ActionEvent ae )
      {
         
      }
   }
   
   class ShowErrAction implements ActionListener
   {
      public void actionPerformed( ActionEvent ae )
      {
         if( atError != 0 )
            showError();
      }
   }
}
