/*
 * Renders rows of the document-info tree in Swing. The default renderer builds the label first,
 * then this code picks font, colour and icon from the node's class and from its valid and not-info
 * flags. The checks run in a fixed order, so a later setter overrides an earlier one for the same
 * row.
 */
package com.priretec.courier.process.treeUtils;

import com.priretec.ui.UITools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DocInfoCellRenderer extends DefaultTreeCellRenderer {
	public static final Color RED_COLOR = Color.RED;
	public static final Color RED_BLUE = Color.BLUE;
	
	public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		Font font = tree.getFont();
		// Fonts are rebuilt on each call from the tree's font name: document header rows get bold
		// 15, all other rows plain 14.
		Font general_font = new Font(font.getFontName(), Font.PLAIN, 14);
		Font general_font_bold = new Font(font.getFontName(), Font.BOLD, 15);
		
		// Runs before the font, colour and icon setters, so those override what the default
		// renderer set for this row.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		if(value instanceof DocInfoTreeNode) {
			setFont(general_font_bold);
		} else {
			setFont(general_font);
		}
		
        if(value instanceof RootTreeNode) {
        	RootTreeNode rootTreeNode = (RootTreeNode) value;
        	
        	if(rootTreeNode.isNotInfo()) {
                setForeground(RED_BLUE);
        	}

        	// Checked after the not-info test, so red wins over blue when a node is both invalid
        	// and not-info.
        	if(!rootTreeNode.isValid()) {
                setForeground(RED_COLOR);
        	}
        	
        	if(value instanceof DocAttachTreeNode) {
        		setIcon(UITools.loadImageIcon("com/priretec/courier/image/small/clip.gif"));
        	} else if(value instanceof CalendarTreeNode) {
        		setIcon(UITools.loadImageIcon("com/priretec/courier/image/small/calendar.gif"));
        	} else if(value instanceof DocStateTreeNode) {
        		setIcon(UITools.loadImageIcon("com/priretec/courier/image/tick.gif"));
        	} else if(value instanceof DocNoTreeNode) {
        		setIcon(UITools.loadImageIcon("com/priretec/courier/image/tick.gif"));
        	} else if(value instanceof DocSignTreeNode) {
        		DocSignTreeNode signTreeNode = (DocSignTreeNode) value;
        		
        		setIcon(UITools.loadImageIcon("com/priretec/courier/image/small/cert_ok.gif"));
        		
        		// For an invalid or not-info signature row, a signature that itself checked out
        		// falls back to the tree's normal colour, so red or blue stays only on a bad
        		// signature. A failed certificate check or missing info swaps in the error
        		// certificate icon.
        		if(!signTreeNode.isValid() || signTreeNode.isNotInfo()) {
                    if(signTreeNode.isSignValid()) {
                        setForeground(tree.getForeground());
                	}
        
                    if(!signTreeNode.isCertValid() || signTreeNode.isNotInfo()) {
                    	setIcon(UITools.loadImageIcon("com/priretec/courier/image/small/error_cert.gif"));
                    }
        		}
        	}
        } else {
            // Any value that is not a RootTreeNode gets the tree's own foreground colour.
            setForeground(tree.getForeground());
        }
        
		return this;
	}

}
