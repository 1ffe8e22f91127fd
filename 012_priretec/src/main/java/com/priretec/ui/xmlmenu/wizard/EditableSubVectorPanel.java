package com.priretec.ui.xmlmenu.wizard;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubVectorPanel;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.xmlmenu.main.XMLMenuElement;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * Дочерний класс SubVectorPanel, добавляющий действие "Свойства" для
 * редактирования свойств выбранного элемента правого списка.
 *
 * @see SubVectorPanel
 *
 */

public class EditableSubVectorPanel extends SubVectorPanel<XMLMenuElement> {

   private static final long serialVersionUID = 184266531334435795L;
   /**
    * Конструктор
    *
    * @param availName название левого списка объектов
    * @param avail левый список объектов
    * @param setName название правого списка объектов
    * @param set правый список объектов
    *
    * @see SubVectorPanel
    */
   @SuppressWarnings({"unchecked"})
   public EditableSubVectorPanel ( String availName, List<XMLMenuElement> avail, String setName, List<XMLMenuElement> set) {
      // Both views get fresh, empty list models; the contents come from avail and set.
      super( availName, setName, new DefaultListModel(), new DefaultListModel(),
                                                              avail, set );
      ActionList aList = getActionList();
      // The null entry goes in ahead of the property action in the action list.
      aList.addAction( null );
      aList.addAction( new PropertyAction() );
      // Called after the actions are added, so the toolbar includes the property action.
      fillToolbar();
   }
   
   /***************************************************************************/
   /**
    * Действие для вызова диалога редактирования свойств выбранного объекта.
    */
   class PropertyAction extends IconAction {
      private static final long serialVersionUID = 8860390584097031524L;

      /**
       * Конструктор
       */
      PropertyAction () {
         super( "Свойства", "Свойства",
                                  "com/priretec/ui/image/", "property.gif");
      }
      
      /**
       * Открывает диалог свойств выбранного объекта и при подтверждении
       * обновляет его в правом списке.
       *
       * @param evt событие
       */
      public void actionPerformed ( ActionEvent evt ) {
         Object selObj = setView.getSelectedValue();
         // With nothing selected in the right list, the action does nothing.
         if ( selObj != null ) {
            Window owner = UITools.getComponentOwner( EditableSubVectorPanel.this );
            try {
               // This uses its own help ID instead of DEFAULT_HELP_ID, and no help broker.
               ChangeNameDlg dlg = new ChangeNameDlg( owner, selObj, "com.priretec.ui.xmlmenu.wizard.ChangeNameDlg.1", null );
                  dlg.setVisible( true );
               // The status is read right after setVisible, so this relies on the dialog blocking
               // until it is closed.
               if ( dlg.getReturnStatus() == OKCancelDlg.RET_OK ) {
                  // The dialog edits selObj in place; storing it again at the same index updates
                  // the right list, and fireSelectedChanged notifies listeners of the change.
                  setList.set( setView.getSelectedIndex(), selObj );
                  fireSelectedChanged();
               }
            }
            catch ( Exception e ) {
               // A failure to build or show the dialog is reported, and the list is left
               // unchanged.
               MsgBox.showErrorMessage(owner, "Ошибка", e);
            }
         }
      }
   
   }
}
