/*
 * Chain element for the fractional digits of a numeric field, stored in the shared CharArray right
 * after the integer digits, so its start is NumericProperty.getIntLen(). It appends its digits
 * padded with '0', inserts a digit at a position made relative to itself, and clears ranges
 * through the array.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Элемент дробной части поля
 */
public class FractPartChainElement extends ChainElement
{
   private static final String DEF_NAME = "FractPartChainElement";
   
   private String name;
   // символьный массив с данными поля
   private CharArray data;
   // свойства настройки поля цифр
   private NumericProperty numProperty;
   
   public FractPartChainElement( Document doc, CharArray data,
      NumericProperty np )
   {
      super( doc );
      this.data = data;
      this.numProperty = np;
      setName( DEF_NAME );
   }
   
   public String getName()
   {
      return name;
   }
   
   public void setName( String name )
   {
      this.name = name;
   }
   
   public void append( StringBuffer sb )
   {
      data.append( sb, getStartOffset(), getLenght(), '0' );
   }
   
   public int getStartOffset()
   {
      return numProperty.getIntLen();
   }
   
   public int getEndOffset()
   {
      return getStartOffset() + getLenght();
   }
   
   /**
    * With trailing zeros enabled and shown, the length is the full fraction width whenever any
    * digit is present or zero display is on; otherwise it is the count of stored digits.
    */
   public int getLenght()
   {
      int l = data.lengthFrom( getStartOffset() );
      if( numProperty.withEndsZero()
         && numProperty.show() && (l > 0 || numProperty.showZero()))
         return numProperty.getFractLen();
      return l;
   }
   
   public int insert( int where, char c ) throws BadLocationException
   {
      where -= getPrevLen();
      // A digit is accepted only inside the fraction width and only if the array can shift right
      // at that index; the result is 1 on success and -1 otherwise.
      if( Character.isDigit( c )
         && where >= 0 && where < numProperty.getFractLen()
         && data.rollRight( getStartOffset() + where, 1, '0'))
      {
         data.set(getStartOffset() + where, c );
         return 1;
      }
      return -1;
   }
   
   public int remove( int from, int len ) throws BadLocationException
   {
      if( from >= 0 && len > 0 )
      {
         data.clearLeft( getStartOffset() + from, len );
         return len;
      }
      return 0;
   }
}
