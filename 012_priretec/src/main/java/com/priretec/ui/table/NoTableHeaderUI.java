/*
 * Look-and-feel delegate that paints a NoTableHeader as one header cell showing the text "N",
 * using the renderer the header supplies. installUI must run before paint, because it stores the
 * header and creates the renderer pane; uninstallUI clears both.
 */
package com.priretec.ui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class NoTableHeaderUI extends ComponentUI {
    protected NoTableHeader header;
    protected CellRendererPane rendererPane;
    
    public static ComponentUI createUI(JComponent c){
        return new NoTableHeaderUI();
    }
    
    public void installUI(JComponent c){
        header = (NoTableHeader)c;
        // The CellRendererPane lets the renderer component be painted in place without becoming a
        // real child of the header.
        rendererPane = new CellRendererPane();
        header.add(rendererPane);
        installDefaults();
    }
    
    protected void installDefaults(){
        LookAndFeel.installColorsAndFont( header, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
    }
    
    public void uninstallUI(JComponent c){
        uninstallDefaults();
        header.remove(rendererPane);
        rendererPane = null;
        header = null;
    }
    
    protected void uninstallDefaults(){}
    
    public void paint(Graphics gr, JComponent c){
        if(header.isVisible()){
            Rectangle cellRect = c.getBounds();
            TableCellRenderer renderer = header.getHeaderRenderer();
            // The renderer is asked for row 0, column 0 with a fixed label, neither selected nor
            // focused.
            Component painter = renderer.getTableCellRendererComponent(header.getTable(),"N", false, false, 0, 0);
            if(painter instanceof JLabel){
                ((JLabel) painter).setHorizontalAlignment( SwingConstants.CENTER );
                ((JLabel) painter).setVerticalAlignment( SwingConstants.CENTER );
            }
            // The cell fills the component's bounds less one pixel in each direction, and the
            // final true has the pane validate the renderer before painting.
            rendererPane.paintComponent(gr, painter, c, cellRect.x, cellRect.y, cellRect.width-1, cellRect.height-1, true);
        }
    }
    
    /**
     * Returning null from all three size methods lets JComponent work out the sizes itself.
     */
    public Dimension getMinimumSize(JComponent c){ return null; }
    
    public Dimension getPreferredSize(JComponent c){ return getMinimumSize(c); }    
    
    public Dimension getMaximumSize(JComponent c){ return getMinimumSize(c); }        

}
