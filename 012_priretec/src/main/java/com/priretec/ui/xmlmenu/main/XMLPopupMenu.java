package com.priretec.ui.xmlmenu.main;

/**
 * Класс, описывающий всплывающее меню.
 * <br><br>
 */


@SuppressWarnings({"unchecked"})
public class XMLPopupMenu extends XMLMenuElement {

   /**
    * Наименование набора действий для всплывающего меню (может быть null).
    */
   private String actionListName;
   
   /**
    * Стиль всплывающего меню (может быть null).
    */
   private String style;
   
   /***************************************************************************/
   public XMLPopupMenu ( String id, String label ) {
      super( id, label );
   }
   
   /***************************************************************************/
   /**
    * Определяет наименование набора действий для всплывающего меню.
    */
   public void setActionListName ( String name ) {
      actionListName = name;
   }
   
   /***************************************************************************/
   /**
    * Доступ к свойству наименования набора действий для всплывающего меню.
    */
   public String getActionListName () {
      return actionListName;
   }
   
   /***************************************************************************/
   /**
    * Определяет стиль всплывающего меню.
    */
   public void setStyle ( String style ) {
      this.style = style;
   }
   
   /***************************************************************************/
   /**
    * Возвращает стиль всплывающего меню.
    */
   public String getStyle () {
      return style;
   }
   
   /***************************************************************************/
   /**
    * Возвращает копию этого элемента XMLPopupMenu, полученную методом
    * <code>clone</code> базового класса.
    * <br><br>
    * @return копию объекта этого класса -- экземпляр класса <code>XMLPopupMenu</code>,
    * или null, если клонирование не поддерживается.
    */
   public XMLPopupMenu getClone () {
      // Stays null if cloning is refused, so callers of getClone must handle a null result.
      XMLPopupMenu result = null;
      try {
         // The copy is made by the base class clone, so actionListName and style are carried over
         // with the same references.
         result = (XMLPopupMenu) super.clone();
      }
      catch ( CloneNotSupportedException c ) {
		}
		// Unlike XMLRadioMenu and XMLSeparator, this class reports a refused clone as null and
		// does not throw.
		return result;
	}
}
