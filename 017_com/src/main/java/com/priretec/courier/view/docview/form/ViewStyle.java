/*
 * A named display style: font, colours and alignment that applyStyle copies onto a component or
 * onto the view inside a scroll pane. A static style directory is read from the "StyleDir"
 * property and defaults to "Style".
 */
package com.priretec.courier.view.docview.form;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ViewStyle {
    private static File styleDir;
    
    public static File getStyleDir() {
        return styleDir;
    }
    public static void setStyleDir(Properties prop) {
        styleDir = new File(prop.getProperty("StyleDir", "Style"));
    }
    
    
    /**
     * setFont ignores null, so the font stays non-null from this default onward.
     */
    protected Font font = new Font("Dialog", Font.PLAIN, 12);
    protected Color fg, bg;
    protected int alignmentX=2, alignmentY=1;
    private String fileName, name;
    
    public ViewStyle(String nm) {
        name = nm;
    }
    public void setFileName(String name) {
        fileName = name;
    }
    public String getFileName() {
        return fileName;
    }
    public String getName() {
        return name;
    }
    public void setName(String nm) {
        name = nm;
    }
    
    public Font getFont() {
        return font;
    }
    public void setFont(Font f) {
        if(f != null)
            font = f;
    }
    public int getAlignmentX() {
        return alignmentX;
    }
    public int getAlignmentY() {
        return alignmentY;
    }
    public void setAlignment(int x, int y) {
        alignmentX=x;
        alignmentY=y;
    }
    public Color getForeground() {
        return fg;
    }
    public Color getBackground() {
        return bg;
    }
    public void setForeground(Color c) {
        fg=c;
    }
    public void setBackground(Color c) {
        bg=c;
    }

    public void applyStyle(JComponent c) {
        if(c instanceof JScrollPane) {
            // For a scroll pane the style goes to its view rather than to the pane. A pane with no
            // view is skipped by the null check below.
            c = (JComponent)((JScrollPane)c).getViewport().getView();
        }
        if(c==null)
            return;
        
        if(font!=null)
            c.setFont(font);
        // Null colours are skipped, so the component keeps its own colours.
        if(fg!=null)
            c.setForeground(fg);
        if(bg!=null)
            c.setBackground(bg);
    }
    public String toString() {
        // Returning the name makes lists and combo boxes show the style by its name.
        return getName();
    }
    public Object clone() {
        // The copy shares the Font and Color objects and does not carry over fileName.
        ViewStyle s = new ViewStyle(name);
        s.font = font;
        s.fg = fg;
        s.bg = bg;
        s.alignmentX = alignmentX;
        s.alignmentY = alignmentY;
        
        return s;
    }
}
