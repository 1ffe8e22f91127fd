package com.priretec.ui.field;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class FixedLengthDocument extends PlainDocument
{
   private int maxLength;
   private InsertStringStrategy insert;
   
   public FixedLengthDocument()
   {
      // Without an argument the length is in practice unlimited.
      this( Integer.MAX_VALUE );
   }
   
   public FixedLengthDocument( int len )
   {
      maxLength = len;
      insert = new SkipInsertStrategy();
   }
   
   public int getMaxLength()
   {
      return maxLength;
   }
   
   /**
    * Устанавливает максимальное значение длинны поля ввода
    * если длина текста превышает установленное значение метод
    * выбросит исключение
    * @param len устанавливаемое значение
    * @throws IllegalArgumentException если длина текста будет больше установленной
    */
   public void setMaxLength( int len ) throws IllegalArgumentException
   {
      // Text that is exactly the new length is allowed. Only shorter limits are rejected.
      if( super.getLength() > len )
         throw new IllegalArgumentException( "Setting length must be less length of text" );
      this.maxLength = len;
   }
   
   /**
    * Возвращает стратегию вставки строки в фиксированную по размеру строку
    */
   public InsertStringStrategy getInsertStrategy()
   {
      return insert;
   }
   
   /**
    * Устанавливает стратегию вставки строки в фиксированую по размеру строку
    * @param strategy стратегия, если null будет установлена стратегия по умолчанию
    */
   public void setInsertStringStrategy( InsertStringStrategy strategy )
   {
      if( strategy == null )
         strategy = new SkipInsertStrategy();
      this.insert = strategy;
   }
   
   /**
    * @inheritDoc
    * Вызывает на выполнение соответствующую стратегие вставки строки
    * @see InsertStringStrategy
    */
   public void insertString( int offs, String str, AttributeSet attributes )
      throws BadLocationException
   {
      int len = super.getLength() + str.length();
      // Text may fill the field up to maxLength; only an insert past it goes to the strategy.
      if( len <= this.maxLength )
         super.insertString(offs, str, attributes);
      else
         insert.insertString( this, offs, str, attributes );
   }
   
   /**
    * Default strategy: it beeps and drops the inserted text.
    */
   static public class SkipInsertStrategy implements InsertStringStrategy
   {
      public void insertString( Document doc, int offset, String text, AttributeSet a )
      {
         Toolkit.getDefaultToolkit().beep();
      }
   }
}
