package com.priretec.ui.xmlmenu.main;

/**
 * Класс, описывающий панель инструментов.
 */
@SuppressWarnings({"unchecked"})
public class XMLToolBar extends XMLMenuElement {

   /**
    * Наименование набора действий для панели инструментов.
    */
   private String actionListName;
   
   /**
    * Стиль панели инструментов.
    */
   private String style;
   
   /***************************************************************************/
   public XMLToolBar ( String id, String label ) {
      // The label is passed on to XMLMenuElement; the action list name and style start as null.
      super( id, label );
   }

   /***************************************************************************/
   /**
    * Определяет наименование набора действий для панели инструментов.
    */
   public void setActionListName ( String actionListName ) {
      this.actionListName = actionListName;
   }
   
   /***************************************************************************/
   /**
    * Возвращает наименование набора действий для панели инструментов
    *
    * @return наименование набора действий для панели инструментов
    */
   public String getActionListName ( ) {
      return actionListName;
   }
   
   /***************************************************************************/
   /**
    * Возвращает стиль панели инструментов.
    *
    * @return стиль панели инструментов
    */
   public String getStyle() {
      return style;
   }
   
   /***************************************************************************/
   /**
    * Определяет "стиль" панели инструментов.
    *
    * @param style - параметр, определяющий стиль
    */
   public void setStyle(String style) {
      this.style = style;
   }
   
   /***************************************************************************/
   /**
    * Возвращает копию этого элемента XMLToolBar, полученную методом
    * <code>clone</code> базового класса.
    * <br><br>
    * @return копию объекта этого класса -- экземпляр класса <code>XMLToolBar</code>,
    * или null, если клонирование не поддерживается.
    */
   public XMLToolBar getClone () {
      // Stays null if cloning is refused, so callers of getClone must check for null.
      XMLToolBar result = null;
      try {
         // The copy comes from the base class clone, so actionListName and style are shared by
         // reference with the original.
         result = (XMLToolBar) super.clone();
      }
      catch ( CloneNotSupportedException c ) {
		}
		// On a refused clone this returns null and does not throw, the same as XMLPopupMenu.
		return result;
	}
}
