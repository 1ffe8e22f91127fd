/*
 * Draws each folder node with its description as tooltip and its folder type image as icon, in
 * bold for the RootFolder and in the tree font otherwise.
 */
package com.priretec.courier.view.basic.Folder;

import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FolderTreeCellRenderer extends DefaultTreeCellRenderer
{

	/* modification of RootFolder font */
	@Override
	public Component getTreeCellRendererComponent(
		JTree tree, 
		Object value, 
		boolean sel, 
		boolean expanded, 
		boolean leaf, 
		int row, 
		boolean localHasFocus
	)
	{
       
		final Font font = tree.getFont();
       
		// bold font for RootFolder, tree font otherwise
		final Font boldFont = font.deriveFont(Font.BOLD);
       	// The bold font is set before the superclass call so the label is laid out in bold;
       	// non-root nodes switch back to the tree font below.
       	setFont(boldFont);

		super.getTreeCellRendererComponent(tree, value, sel,
		   expanded, leaf, row,
		   localHasFocus);

		final IFolder folder = (IFolder) value;
		if(folder != null) {
			setToolTipText(folder.getDescription());
			final Icon img = getIcon(folder);
			if(img != null) { 
				// If the type has no image, the default icon set by the superclass stays.
				setIcon(img);
			}
		}
		else {
			setToolTipText("");
		}
		if (!(folder instanceof RootFolder)) {
		 setFont(font);
		}
		return this;
	}
	
	
	protected Icon getIcon(IFolder folder)
	{
		// The folder must be a Folder with a type; a null type throws here.
		return ((Folder) folder).getType().getImage();
	}
}
