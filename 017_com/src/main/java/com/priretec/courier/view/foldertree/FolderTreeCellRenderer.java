/*
 * Draws each folder node with its folder type's icon and description tooltip. Text is bold only
 * for the root folder of the current organization. The font is set to bold before the default
 * rendering and set back to plain unless that case holds.
 */
package com.priretec.courier.view.foldertree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class FolderTreeCellRenderer extends DefaultTreeCellRenderer {
   public Component getTreeCellRendererComponent (JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
      final Font font = tree.getFont(),
                 boldFont = font.deriveFont(Font.BOLD);
      // Set before super so the default rendering uses bold; it is reverted below for every other
      // folder.
      setFont(boldFont);

      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

      boolean isLeaveBoldFont = false;
      try {
         DesktopTreeModel model = (DesktopTreeModel) tree.getModel();
         Folder folder = model.getFolder(value);
         if (folder != null) {
            setToolTipText(folder.getDescription());
            FolderType ftype = folder.getType();
            ImageIcon img = ftype.getImage();
            // Without a type image the default tree icon chosen by super is kept.
            if (img != null)
               setIcon(img);

            if (folder instanceof RootFolder) {
               LocalOrg currOrg = LocalOrg.getCurrentOrg();
               if (currOrg != null)
                  isLeaveBoldFont = folder.equals(currOrg.getRootFolder());
            }
         }
         else
            setToolTipText("");

         // If the model is not a DesktopTreeModel the ClassCastException skips this step and the
         // node stays bold.
         if(!isLeaveBoldFont)
            setFont(font);
      }
      catch (ClassCastException ex) {
      }

      return this;
   }
}
