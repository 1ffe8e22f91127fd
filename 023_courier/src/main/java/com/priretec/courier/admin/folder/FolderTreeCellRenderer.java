/*
 * Renders each folder node with the folder's description as its tooltip and its folder type's
 * image as its icon, drawing RootFolder nodes in bold and all other nodes in the tree's normal
 * font.
 */
package com.priretec.courier.admin.folder;

import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Рендер для отображения папки в дереве
 *
 */
public class FolderTreeCellRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, 
	        boolean sel, boolean expanded, boolean leaf, int row, 
	        boolean hasFocus) {
	    
		// проверяем тип ноды - станем использовать жирный шрифт
	    Font font = tree.getFont();
	    Font boldFont = font.deriveFont(Font.BOLD);
	    // The bold font is set before the superclass call. For any node that is not a RootFolder
	    // it is swapped back to the tree font afterwards, so only root folders stay bold.
	    this.setFont(boldFont);
	    
	    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    
	    // set custom proprties
	    IFolder folder = (IFolder)value;
	    if (folder != null) {
            setToolTipText(folder.getDescription());
            // A null type image keeps the icon the superclass already chose for the node's
            // expanded or leaf state.
            Icon img = getIcon(folder);
			if (img != null) {
				setIcon(img);
			}
	    } else {
	        setToolTipText("");
	    }
	    
	    if (!(folder instanceof RootFolder))
	    	setFont(font);
	    
	    return this;
	    
	}
	
	/**
	 * Возвращает иконку для папки
	 * 
	 * @param folder - папка
	 */	
	protected Icon getIcon(IFolder folder) {
		// Every IFolder passed in is taken to be a Folder, and its type supplies the image.
		return ((Folder)folder).getType().getImage();
	}

}
