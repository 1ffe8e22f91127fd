package com.priretec.ui.xmlmenu.main;

/**
 * Класс, описывающий радио-меню.
 * <br><br>
 */
@SuppressWarnings({"unchecked"})
public class XMLRadioMenu extends XMLMenuElement {

   /**
    * Наименование набора действий для выпадающего меню.
    */
   private String actionListName;
   
   /**
    * Первоначально выбранный статус радиокнопки.
    */
   private String selectedItem;

   /***************************************************************************/
   public XMLRadioMenu ( String id, String label ) {
      super( id, label );
   }
   
   /***************************************************************************/
   /**
    * Доступ к свойству наименования набора действий для выпадающего меню.
    */
   public String getActionListName ( ) {
      return actionListName;
   }
   
   /***************************************************************************/
   /**
    * Определяет наименование набора действий для выпадающего меню.
    */
   public void setActionListName ( String actionListName ) {
      this.actionListName = actionListName;
   }
   
   /***************************************************************************/
   /**
    * Доступ к свойству первоначально выбранной радиокнопки.
    */
   public String getSelectedItem() {
      return selectedItem;
   }
   
   /***************************************************************************/
   /**
    * Определяет первоначально выбранную кнопку в этом выпадающем меню.
    */
   public void setSelectedItem(String selectedItem) {
      this.selectedItem = selectedItem;
   }
   
   /***************************************************************************/
   /**
    * Возвращает клон этого элемента XMLRadioMenu. Работает с помощью метода
    * {@link java.lang.Object#clone}.
    * <br><br>
    * @return клон объекта этого класса -- экземпляр класса <code>XMLRadioMenu</code>.
    * @throws Error, если клонирование не поддерживается.
    */
   public XMLRadioMenu getClone() {
      try {
         // The clone keeps the same actionListName and selectedItem references.
         return (XMLRadioMenu)super.clone();
      }
      catch (CloneNotSupportedException c) {
         // A refused clone becomes an Error, so getClone never returns null.
         throw new Error(c.toString()); // Ужасно, но не должно произойти.
       }
	}
   
   /***************************************************************************/
   /**
    * Проверяет, выбрана ли радиокнопка в этом меню.
    * <br><br>
    * @return ;true; если выбрана
    */
   @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass"})
   boolean isSelected (String name) {
      // The comparison ignores case, so "Left" matches "left". selectedItem is the receiver, so it
      // must be set before this is called, or a NullPointerException is thrown.
      return selectedItem.equalsIgnoreCase(name);
   }
}
