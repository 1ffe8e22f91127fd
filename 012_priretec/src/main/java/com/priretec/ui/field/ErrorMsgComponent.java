/*
 * Yellow, red-bordered panel of three stacked labels that serves as the date field's error popup.
 * setData fills all three to explain a day beyond a month's length, while setMessage shows one
 * line and hides the other two. toString returns the one-line text kept in msg.
 */
package com.priretec.ui.field;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class ErrorMsgComponent extends JPanel
{
   private static final String[] MONTH = new String[]{ "январе", "феврале",
      "марте", "апреле", "мае", "июне", "июле", "августе", "сентябре",
      "октябре", "ноябре", "декабре"};
   
   private JLabel date, month, day;
   
   String msg;
   
   public ErrorMsgComponent()
   {
      setLayout( new BoxLayout(this, BoxLayout.Y_AXIS));
      setBackground(Color.yellow);
      setBorder( new LineBorder( Color.red ));
      add(date = new JLabel( "date"));
      add(month = new JLabel( "month"));
      add(day = new JLabel( "day"));
      Font f = date.getFont();
      // The month and day lines reuse the first label's font face and size in plain style.
      month.setFont( new Font( f.getName(), Font.PLAIN, f.getSize()));
      day.setFont( new Font( f.getName(), Font.PLAIN, f.getSize()));
   }
   
   public void setData( String d, int dayv, int monthv )
   {
      date.setText( " Введено: " + d );
      // monthv is 1-based; e.g. 4 becomes index 3, the name of April in this sentence form.
      month.setText( " в " + getMonth( monthv -1 ) + " месяце ");      
      month.setVisible(true);
      day.setText( "     " + dayv + " дней ");
      day.setVisible(true);
      msg = "В " + getMonth( monthv -1 ) + " месяце " + dayv + " дней";
      super.doLayout();
      invalidate();
   }
   
   public void setMessage( String msg )
   {
      date.setText( msg );
      date.doLayout();
      date.invalidate();
      month.setText( "" );
      month.setVisible( false );
      day.setText( "" );
      day.setVisible( false );
      this.msg = msg;
      super.doLayout();
      invalidate();
      repaint();
   }
   
   private String getMonth( int m )
   {
      // Index 0 and any out-of-range value both give the first name.
      if( m > 0 && m < 12 )
         return MONTH[ m ];
      return MONTH[0];
   }
   
   public String toString()
   {
      return msg;
   }
}
