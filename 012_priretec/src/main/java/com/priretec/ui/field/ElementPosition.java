package com.priretec.ui.field;

import javax.swing.text.Position;

public class ElementPosition implements Position
{
   // текущий элемент
   private ChainElement element;
   // строковое смещение в рамках элемента
   private int offset;
   // смещение в рамках поля
   private int fieldOffset;
   // длина элемента относительно строкового смещения
   private int len;
   // индекс позиции
   private int index;
   // строковое смещеннные в поле
   private int start;
   
   /**
    * Here start is the offset inside the element. The start and fieldOffset fields stay 0, so
    * getOffset returns only the local offset.
    */
   public ElementPosition( int i, ChainElement e, int start, int l )
   {
      if( e == null )
         throw new IllegalArgumentException("1 Null element for position " + i + " with offset " + offset);
      this.element = e;
      this.offset = start;
      this.len = l;
      this.index = i;
   }
   
   public ElementPosition( int i, ChainElement e, int offs )
   {
      if( e == null )
         throw new IllegalArgumentException("2 Null element for position " + i + " with offset " + offset);
      this.element = e;
      // An element that starts at 5 with offs 7 gives local offset 2, and len runs from 7 to the
      // element end.
      this.offset = offs - e.getStartOffset();
      this.fieldOffset = offs;
      this.start = e.getStartOffset();
      this.len = e.getEndOffset() - offs;
      this.index = i;
   }
   
   public ElementPosition( int i, ChainElement e, int offs,
      NumericProperty np )
   {
      if( e == null )
         throw new IllegalArgumentException("3 Null element for position " + i + " with offset " + offset);
      this.element = e;
      // The local offset comes from the summed lengths of the elements to the left. It must be set
      // before len, which is the rest of the element after it.
      this.offset = offs - getPrevLen();
      this.fieldOffset = offs;
      this.start = e.getStartOffset();
      this.len = e.getLenght() - offset;
      this.index = i;
   }
   
   /**
    * Возвращает длину элемента позиции
    */
   public int elementLen()
   {
      return element.getLenght();
   }
   
   /**
    * Разворачивает элемент позиции так, что бы в него оказались все цифы
    * до этой позиции
    */
   public void reverse()
   {
      // Offset 3 with len 2 becomes offset 0 with len 3. At offset 0 nothing changes.
      if( offset != 0 )
      {
         len = this.offset;
         offset = 0;
      }
   }

   /**
    * Возвращает смещение позиции в поле
    */
   public int getOffset()
   {
      return start + offset;
   }
   
   /**
    * Возвращает строковое смещение
    */
   public int getLocalOffset()
   {
      return offset;
   }
   
   /**
    * Устанавливает новое значение строкового смещения позиции
    */
   public void setLocalOffset( int offs )
   {
      offset = offs;
   }
   
   /**
    * Вызывает метод remove для текущего элемента
    */
   public int remove()
   {
      // Any exception from the element is swallowed, and 0 is returned in that case.
      int l = 0;
      try
      {
         l = element.remove( this );
      }catch(Exception ex)
      {
      }
      return l;
   }
   
   /**
    * Устанавливает новое значение длины
    * @param l новое значение длины
    */
   public void setLen( int l)
   {
      len = l;
   }
   
   /**
    * Возвращает значение длины по которой выполнялись вычисления
    */
   public int getLen()
   {
      return len;
   }
   
   /**
    * Возвращает индекс позиции в элементе
    */
   public int getIndex()
   {
      return index;
   }
   
   public String toString()
   {
      return "POS [" + index + " " + element.getName() + "] "
         + offset + ":" + len + " " + fieldOffset;
   }
   
   /**
    * Total length of all elements to the left of this one.
    */
   private int getPrevLen()
   {
      ChainElement ce = element.getLeftElement();
      int len = 0;
      while( ce != null )
      {
         len += ce.getLenght();
         ce = ce.getLeftElement();
      }
      return len;
   }
}
