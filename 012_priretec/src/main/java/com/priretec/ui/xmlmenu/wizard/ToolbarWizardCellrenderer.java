package com.priretec.ui.xmlmenu.wizard;

import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.ui.xmlmenu.main.XMLAction;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 *  Осуществляет отображение элементов в правом списке мастера создания панели
 *  инструментов.
 * <br><br>
 */
@SuppressWarnings({"unchecked"})
public class ToolbarWizardCellrenderer extends DefaultListCellRenderer {

   private static final long serialVersionUID = 4492538769985535953L;

   /**
    * Осуществляет отображение элементов в правом списке мастера создания панели
    * инструментов, в частности, иконок соответствующих действий.
    * <br><br>
    * @return этот компонент отображения
    */
   public Component getListCellRendererComponent ( JList list,
                                                   Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus ) {
      // The base call sets the selection colours, font and focus border; the text and icon are
      // then replaced below.
      super.getListCellRendererComponent ( list, value, index, isSelected, cellHasFocus );
      if ( value != null ) {
         // The text comes from the element's toString.
         setText(value.toString());
         if ( value instanceof XMLAction) {
            setIcon(getImageIcon((XMLAction)value));
         }
         else {
            // The same component is reused for every cell, so the icon must be cleared here, or an
            // action's icon would show on the next non-action row.
            setIcon(null);
         }
      }
      return this;
   }
   
   /***************************************************************************/
   /**
    * Осуществляет загрузку иконок.
    * <br><br>
    * @param action действие, иконка которого загружается
    * @return иконка действия или null, если имя иконки не задано
    */
   private ImageIcon getImageIcon(XMLAction action) {
      String iconName = action.getIconName();
      // An action with a null or empty icon name is drawn without an icon.
      if ( iconName == null || iconName.length() == 0 ) return null;
      String smallIconDir = action.getSmallIconDir();
      if (smallIconDir == null || smallIconDir.length() == 0) {
         // An action without its own small-icon directory falls back to the global one from
         // MenuCreator.
         smallIconDir = MenuCreator.getInstance().getSmallIconDir();
      }
      // The path is a plain concatenation, so the directory must end with a separator. For
      // example, "images/" + "open.gif" gives "images/open.gif".
      return UITools.loadImageIcon(smallIconDir + iconName);
   }

}
