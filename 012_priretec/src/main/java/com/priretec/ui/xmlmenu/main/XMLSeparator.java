package com.priretec.ui.xmlmenu.main;

/**
 * Класс, описывающий разделитель.
 * <br><br>
 */
@SuppressWarnings({"unchecked","EqualsAndHashcode"})
public class XMLSeparator extends XMLMenuElement {

   // Holds the highest separator ID seen so far; it is shared by all separators and is not
   // synchronized.
   private static int count;
   private int intID;

   /***************************************************************************/
   public XMLSeparator (int intID) {
      // Every separator gets the literal string "null" as its id, so separators are told apart
      // only by intID.
      super( "null", "------------" );
      this.intID = intID;
      // For example, after separators 3 and 7 are created, count is 7, and the next clone gets 8.
      count = Math.max(intID,count);
   }
   
   /***************************************************************************/
   /**
    * Возвращает копию этого элемента XMLSeparator с новым идентификатором.
    * Работает с помощью метода {@link java.lang.Object#clone} для гарантии того,
    * что тип -- <code>XMLSeparator</code>.
    * <br><br>
    * @return копию объекта этого класса -- экземпляр <code>XMLSeparator</code>.
    */
   public XMLSeparator getClone() {
      try {
         XMLSeparator newXMLSeparator = (XMLSeparator)super.clone();
         // The clone gets a fresh ID above any seen so far, so it is not equal to its source.
         newXMLSeparator.intID = ++count;
         return newXMLSeparator;
      }
      catch ( CloneNotSupportedException c ) {
         throw new Error( c.toString() ); // Ужасно, но не должно произойти.
       }
	}
	
   /***************************************************************************/
   /**
    * Переопределенный метод {@link java.lang.Object#equals}. Сравнивает
    * разделители по их целочисленным идентификаторам.
    * <br><br>
    * @return ;true;, если другой объект -- разделитель с тем же ID.
    */
   public boolean equals(Object other) {
      boolean result = false;
      try {
         // A non-separator argument fails the cast and gives false; null gives false before any
         // cast.
         result = (other != null) && (intID == ((XMLSeparator)other).intID);
		}
      catch (ClassCastException e) {
		}
      return result;
	}
}
