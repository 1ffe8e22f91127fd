/*
 * Holds a menu style read from a MenuStyle element and turns its stored names into Swing objects.
 * Colour names become Color values, a border name becomes a Border from BorderFactory, and the
 * font name becomes a plain 16-point Font. Names are kept as strings and converted at each call,
 * and a name that is not listed yields null.
 */
package com.priretec.ui.xmlmenu.main;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Класс описания стиля для элементов меню
 */
public class XMLMenuStyle extends XMLMenuElement implements MenuConstants {
    /** Цвет фона */
    private String background;
    /** Цвет переднего плана */
    private String foreground;
    /** Вид бордюра */
    private String borderName;
    /** Имя шрифта */
    private String fontName = "TimesNewRoman"; //по умолчанию
    
    public XMLMenuStyle(String id, String label) {
        super(id, label);
    }

    public void setBackground(String background) {
        this.background = background;
    }
    
    public String getBackground() {
        return this.background;
    }
    
    public void setForeground(String foreground) {
        this.foreground = foreground;
    }
    
    public String getForeground() {
        return this.foreground;
    }
    
    public void setBorderName(String borderName) {
        this.borderName = borderName;
    }
    
    public String getBorderName() {
        return this.borderName;
    }

    //------------------------------------------------------------------------    
    public void setFontName(String _fontName) {
        // Null or empty names keep the current font name, which starts as TimesNewRoman. A blank
        // name such as a single space is accepted.
        if (_fontName != null && _fontName.length() != 0)
            this.fontName = _fontName;
    }
    
    public String getFontName() {
        return this.fontName;
    }
    //------------------------------------------------------------------------
    
    public Color getBackgroundColor() {
        return getColor(this.background);
    }
    
    public Color getForegroundColor() {
        return getColor(this.foreground);
    }
    
    public Font getFont() {
        // Each call builds a new Font, always plain style and 16 points.
        return new Font (fontName, Font.PLAIN, 16);
    }
   
    
    /**
     * Matching ignores case, so the upper-cased BLUE from the reader matches blue. Color.getColor
     * first looks for a system property of that name holding an integer colour and otherwise falls
     * back to the constant. An unlisted name such as purple gives null.
     */
    private Color getColor (String name) {
        if (name.equalsIgnoreCase("black")) return Color.getColor(name, Color.black);
        if (name.equalsIgnoreCase("blue")) return Color.getColor(name, Color.blue);
        if (name.equalsIgnoreCase("cyan")) return Color.getColor(name, Color.cyan);
        if (name.equalsIgnoreCase("darkGray")) return Color.getColor(name, Color.darkGray);
        if (name.equalsIgnoreCase("gray")) return Color.getColor(name, Color.gray);
        if (name.equalsIgnoreCase("green")) return Color.getColor(name, Color.green);
        if (name.equalsIgnoreCase("lightGray")) return Color.getColor(name, Color.lightGray);
        if (name.equalsIgnoreCase("magenta")) return Color.getColor(name, Color.magenta);
        if (name.equalsIgnoreCase("orange")) return Color.getColor(name, Color.orange);
        if (name.equalsIgnoreCase("pink")) return Color.getColor(name, Color.pink);
        if (name.equalsIgnoreCase("red")) return Color.getColor(name, Color.red);
        if (name.equalsIgnoreCase("white")) return Color.getColor(name, Color.white);
        return null;
    }
    
    public Border getBorder() {
        // Five names are recognised, ignoring case, and any other name gives null. borderName must
        // be set before this call.
        if (this.borderName.equalsIgnoreCase("CompoundBorder")) return BorderFactory.createCompoundBorder();
        if (this.borderName.equalsIgnoreCase("EmptyBorder")) return BorderFactory.createEmptyBorder();
        if (this.borderName.equalsIgnoreCase("EtchedBorder")) return BorderFactory.createEtchedBorder();
        if (this.borderName.equalsIgnoreCase("LoweredBevelBorder")) return BorderFactory.createLoweredBevelBorder();
        if (this.borderName.equalsIgnoreCase("RaisedBevelBorder")) return BorderFactory.createRaisedBevelBorder();
        return null;
    }

    public XMLMenuStyle getClone() {
        XMLMenuStyle result = null;
        try {
            result = (com.priretec.ui.xmlmenu.main.XMLMenuStyle) super.clone();
        }
        catch (CloneNotSupportedException e) {}
        // If clone throws CloneNotSupportedException, the result stays null and callers receive
        // null.
        return result;
    }
    
}
