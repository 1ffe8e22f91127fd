/*
 * Chain element for one group of integer digits, starting at index start of the shared CharArray
 * and NumericProperty.getGroupLen() wide. Digits are right-aligned in the group, so insert and
 * remove shift a visible position by the number of missing digits. Leading zeros are added when
 * the previous element has content, or when leading zeros are enabled and shown. A separator
 * follows a non-empty group that ends before the integer part does.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Элемент поля, представляющий собой группу цифровых разрядов
 */
public class GroupChainElement extends ChainElement
{
   private static final String DEF_NAME = "GroupChainElement";
   
   private String name;
   private int start;
   // символьный массив с данными поля
   private CharArray data;
   // свойства настройки поля цифр
   private NumericProperty numProperty;
   
   public GroupChainElement( Document doc, CharArray data, int start,
      NumericProperty np )
   {
      super(doc);
      this.data = data;
      this.start = start;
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
      data.append( sb, start, numProperty.getGroupLen(), withZero(), '0');
      if( withGroupChar() )
         sb.append( numProperty.groupChar() );
   }
   
   public int getStartOffset()
   {
      return start< 0 ? 0: start;
   }
   
   public int getEndOffset()
   {
      return start + numProperty.getGroupLen();
   }
   
   public int getLenght()
   {
      // E.g. a group 3 wide holding 2 digits, not the last one and not padded: 2 plus 1 for the
      // separator gives 3.
      int l = length();
      if( withZero() && l > 0 )
         l = numProperty.getGroupLen();
      if( withGroupChar() )
         l++;
      return l;
   }
   
   public int mayBePass( int where, char c )
   {
      if( c == numProperty.pointChar() )
         return 0;
      if( c == numProperty.groupChar() || c == ' ' )
         return 0;
      // Point, group separator and space return 0, as does a position at or past this group's
      // length; any other character inside the group returns -1.
      return where >= getLenght() ? 0: -1;
   }

   public int insert( int where, char c ) throws BadLocationException
   {
      // Result: -1 rejects the character, 0 when the shift or set fails, otherwise 1, or 2 when
      // where started above 2.
      int len = -1;
      if( where > 2 )
         len++;
      where += numProperty.getGroupLen() - getLenght();
      if( where > numProperty.getGroupLen() )
         return -1;
      if( Character.isDigit( c ))
      {
         len ++;
         if( getEndOffset() >= numProperty.getIntLen() )
            where--;
         if( data.rollLeft( getStartOffset() + where, 1 )
            && data.set( getStartOffset() + where, c ))
            len++;
         else
            return 0;
         return len;
      }
      return -1;
   }
   
   public int remove( int from, int len ) throws BadLocationException
   {
      if( from >= 0 && len > 0 )
      {
         int l = length();
         // E.g. a group 3 wide holding 2 digits, remove(1, 5): from becomes 2 and len is cut to 1,
         // so one cell is cleared and 1 is returned.
         from += numProperty.getGroupLen() - l;
         if( from + len >= numProperty.getGroupLen() )
            len = numProperty.getGroupLen() - from;
         data.clearRight( getStartOffset() + from,len );
       
         return len;
      }
      return 0;
   }
   
   public boolean withZero()
   {
      return (length() > 0 && numProperty.withStartsZero()
         && numProperty.show())
         || (previous != null && previous.getLenght() > 0);
   }
   
   public boolean withGroupChar()
   {
      return length() > 0 && getEndOffset() < numProperty.getIntLen();
   }
   
   private int length()
   {
      return data.length( start, numProperty.getGroupLen(),false);
   }
}
