/*
 * Holds a column identifier, header icon and header tooltip that the table uses to set up one icon
 * column.
 */
package com.priretec.courier.view.docview.link;

import javax.swing.ImageIcon;

class IconColumnInfo
{
   Object    id;
   ImageIcon icon;
   String    toolTip;

   IconColumnInfo(Object id, ImageIcon icon, String toolTip)
   {
      this.id = id;
      this.icon = icon;
      this.toolTip = toolTip;
   }
}
