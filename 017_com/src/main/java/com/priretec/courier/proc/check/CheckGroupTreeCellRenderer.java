/*
 * Renders check-tree nodes as plain text with no icon, and shows in bold each check or group whose
 * isCallAlways is set. The regular and bold fonts are captured once from the first rendered
 * component and reused on every later call.
 */
package com.priretec.courier.proc.check;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class CheckGroupTreeCellRenderer extends DefaultTreeCellRenderer
{
    private Font boldFont;
    private Font defFont;

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        Component comp= super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // The font is read only after super has configured the component, so the bold variant
        // derives from the font the tree actually uses.
        if( defFont==null )
        {
            defFont = comp.getFont();
            boldFont= defFont.deriveFont( Font.BOLD );
        }

        setIcon( null );

        boolean useBoldFont = false;
        if( value instanceof CheckGroupNode )
        {
            // Values of any other type keep the regular font.
            value= ((CheckGroupNode)value).getUserObject();

            if( value instanceof CheckGroup )
                useBoldFont= ((CheckGroup)value).isCallAlways();
            else if( value instanceof Check )
                useBoldFont= ((Check)value).isCallAlways();
        }
        comp.setFont( useBoldFont ? boldFont : defFont );
        return this;
    }
}
