/*
 * Holds the ViewStyle of a template and parses its source form. A style starts in one of three
 * ways: it names a file that is loaded and parsed on its own, it copies the parent style, or it
 * starts fresh. Attribute blocks then set its name, font, colours and alignment. Each value parser
 * expects the parser on the value's first token and leaves it on the value's last token.
 * getViewStyle falls back along the parent chain, so a template that never parsed shares its
 * parent's style.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Lexem;
import com.priretec.parser.Parser;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StyleTemplate extends Template {
    private ViewStyle style;
    /**
     * Style of the enclosing container, used as a fallback and as the source that parse copies.
     */
    private StyleTemplate parentStyle;

    public StyleTemplate() {
    }

    public StyleTemplate(StyleTemplate parent) {
        parentStyle = parent;
    }

    public void parse(IContainerTemplate owner, Parser lex)
            throws IOException, EParseError {
        // A non-null owner replaces any parent given to the constructor.
        if (owner != null)
            parentStyle = owner.getStyle();
        Lexem t = lex.currToken();
        // token type 3: identifier naming a style file
        if (t.type == 3) {
            String fname = lex.currToken().word;
            style = loadStyle(lex);
            style.setFileName(fname);
            // After a file reference, a following ";" ends the style with no attribute block.
            // Otherwise the attributes parsed next change the loaded style.
            lex.getToken();
            if (lex.currToken().word.equals(";")) { //уравнение стилей
                lex.putBack(t);
                return;
            }
        } else if (parentStyle != null) {
            // Works on a copy, so attributes set here do not change the parent's ViewStyle object.
            style = (ViewStyle) parentStyle.getViewStyle().clone();
        } else
            style = new ViewStyle("" + this);
        super.parse(owner, lex);
    }

    private ViewStyle loadStyle(Parser p)
            throws IOException, EParseError {
        String name = p.currToken().word;
        try {
            File styleDir = ViewStyle.getStyleDir();
            if (styleDir == null)
                throw new IOException("Не установлен путь к файлам стилей");
            // For example a reference "Main" reads Main.style in the style directory. The file is
            // parsed with no owner, so it has no parent style.
            File f = new File(styleDir, name + ".style");
            InputStream is = new FileInputStream(f);
            try {
                StyleTemplate st = new StyleTemplate();
                Parser lex = new Parser(is, f.getPath());
                lex.getToken();
                st.parse(null, lex);
                return st.getViewStyle();
            } finally {
                is.close();
            }
        } catch (Exception ex) {
            throw (EParseError)new EParseError(p.getLoc(), "Ошибка при загрузке стиля " + name + ": " + ex).initCause(ex);
        }
    }

    public void parseAttrib(String name, IContainerTemplate owner, Parser p)
            throws IOException, EParseError {
        if (name.equals("Name"))
            style.setName(parseName(p));
        else if (name.equals("Font"))
            style.setFont(parseFont(p));
        else if (name.equals("Foreground"))
            style.setForeground(parseColor(p));
        else if (name.equals("Background"))
            style.setBackground(parseColor(p));
        else if (name.equals("Alignment"))
            parseAlignment(p);
        else
            super.parseAttrib(name, owner, p);
    }

    /**
     * Reads the identifier as the style name without advancing.
     */
    private String parseName(Parser p)
            throws IOException, EParseError {
        if (p.currToken().type != 3)
            throw new ESyntaxError(p.getLoc());
        return p.currToken().word;
    }

    /**
     * Grammar: { "family" , STYLE , size }. For example {"Arial", BOLD, 12} gives a 12-point bold
     * Arial, and IBOLD adds ITALIC and BOLD, giving 3.
     */
    private Font parseFont(Parser p)
            throws IOException, EParseError {
        if (!p.currToken().word.equals("{"))
            throw new ESyntaxError(p.getLoc());
        p.getToken();
        // token type 2: string
        if (p.currToken().type != 2)
            throw new ESyntaxError(p.getLoc());
        String fname = p.currToken().word;

        p.getToken();
        if (!p.currToken().word.equals(","))
            throw new ESyntaxError(p.getLoc());

        p.getToken();
        if (p.currToken().type != 3)
            throw new ESyntaxError(p.getLoc());
        int fstyle = -1;
        String sname = p.currToken().word;
        if (sname.equals("PLAIN"))
            fstyle = Font.PLAIN;
        else if (sname.equals("ITALIC"))
            fstyle = Font.ITALIC;
        else if (sname.equals("BOLD"))
            fstyle = Font.BOLD;
        else if (sname.equals("IBOLD"))
            fstyle = Font.ITALIC + Font.BOLD;
        else
            throw new EUnknownNameInSource(p.getLoc(), sname);

        p.getToken();
        if (!p.currToken().word.equals(","))
            throw new ESyntaxError(p.getLoc());

        p.getToken();
        // token type 1: number
        if (p.currToken().type != 1)
            throw new ESyntaxError(p.getLoc());
        int fsize = Integer.parseInt(p.currToken().word);
        p.getToken();
        if (!p.currToken().word.equals("}"))
            throw new ESyntaxError(p.getLoc());
        return new Font(fname, fstyle, fsize);
    }

    /**
     * Colour names are resolved by ColorTemplate.getColorByName; an unknown name raises
     * EUnknownNameInSource.
     */
    private Color parseColor(Parser p)
            throws IOException, EParseError {
        if (p.currToken().type != 3)
            throw new ESyntaxError(p.getLoc());
        String colorName = p.currToken().word;
        Color c = ColorTemplate.getColorByName(colorName);
        if (c == null)
            throw new EUnknownNameInSource(p.getLoc(), colorName);
        return c;
    }

    /**
     * Grammar: { LEFT|CENTER|RIGHT , TOP|CENTER|BOTTOM }. Both values must be given, and the pair
     * is stored with one setAlignment call only after the closing brace is checked.
     */
    private void parseAlignment(Parser p)
            throws IOException, EParseError {
        if (!p.currToken().word.equals("{"))
            throw new ESyntaxError(p.getLoc());
        p.getToken();
        int x = -1;
        int y = -1;

        if (p.currToken().type != 3)
            throw new ESyntaxError(p.getLoc());
        String s = p.currToken().word;
        // alignment values as in SwingConstants
        if (s.equals("LEFT"))
            x = 2;
        else if (s.equals("CENTER"))
            x = 0;
        else if (s.equals("RIGHT"))
            x = 4;
        else
            throw new EUnknownNameInSource(p.getLoc(), s);

        p.getToken();
        if (!p.currToken().word.equals(","))
            throw new ESyntaxError(p.getLoc());

        p.getToken();
        if (p.currToken().type != 3)
            throw new ESyntaxError(p.getLoc());
        s = p.currToken().word;
        if (s.equals("TOP"))
            y = 1;
        else if (s.equals("CENTER"))
            y = 0;
        else if (s.equals("BOTTOM"))
            y = 3;
        else
            throw new EUnknownNameInSource(p.getLoc(), s);

        p.getToken();
        if (!p.currToken().word.equals("}"))
            throw new ESyntaxError(p.getLoc());

        style.setAlignment(x, y);
    }

    /**
     * Uses its own style first, then the parent's. With neither, it creates a new ViewStyle named
     * after this object and keeps it.
     */
    public ViewStyle getViewStyle() {
        if (style != null) return style;
        if (parentStyle != null) return parentStyle.getViewStyle();
        return style = new ViewStyle("" + this);
    }

    /**
     * Fires a "style" property change. Setting null makes getViewStyle fall back to the parent
     * again.
     */
    public void setViewStyle(ViewStyle style) {
        ViewStyle old = this.style;
        this.style = style;
        firePropertyChange("style", old, this.style);
    }
}
