/*
 * Base for layout templates. A layout name read from template source becomes a subclass found by
 * reflection, that subclass parses its argument list, and setLayout later installs the layout on a
 * real AWT container. By default only an empty argument list is accepted, and constraints are
 * null.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;

import java.awt.Container;
import java.io.IOException;

public abstract class LayoutTemplate {
    /**
     * Holds this package name plus a trailing dot, the prefix for the reflective class-name
     * lookups here and in PanelViewTemplate.getNested.
     */
    protected static String pkgname = getClassForName("com.priretec.courier.view.docview.form.template.LayoutTemplate").getPackage().getName()+'.';

    /**
     * Maps a layout name to the class "<pkg>.layout.<name>Template", e.g. "FlowLayout" gives
     * ...layout.FlowLayoutTemplate. Returns null for an empty name or if the class cannot be
     * loaded or instantiated.
     */
    public static LayoutTemplate getLayout(String name) {
        if (name.equals(""))
            return null;
        name = pkgname + "layout." + name + "Template";
        try {
            Class cl = Class.forName(name);
            return (LayoutTemplate) cl.newInstance();
        } catch (Exception ex) {
            return null;
        }
    }

    public void parseLayoutArguments(Parser p)
            throws IOException, EParseError {
        // By default the argument list must be empty, as "()". The parser must already be on "("
        // and is left on ")", so the caller advances past it.
        if (!p.currToken().word.equals("("))
            throw new ESyntaxError(p.getLoc());
        p.getToken();
        if (!p.currToken().word.equals(")"))
            throw new ESyntaxError(p.getLoc());
    }

    public Object parseLayoutConstraints(Parser p)
            throws IOException, EParseError {
        return null;
    }

    public abstract void setLayout(Container parent);

    static Class getClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
