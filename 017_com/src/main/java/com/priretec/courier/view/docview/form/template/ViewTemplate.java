/*
 * Collects the settings common to templated form components (name, border, layout position, tool
 * tip and hot key) from a template source, and later copies the ones that were set onto a
 * component view. parseAttrib chooses a reader by attribute name and hands any other name to the
 * parent class. Each reader works on the parser's current token. A static counter shared by all
 * instances hands out sequential numbers.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IComponentView;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public abstract class ViewTemplate extends Template {

    // Component name
    private String name;

    // Position in container      
    private Object pos;

    // Component border
    private BorderTemplate border;

    // Tip
    private String toolTip;
    /**
     * Zero stands for no hot key, and configureView skips it.
     */
    private char hotKey = 0;

    // Global ID counter
    private static int counter = 0;

    public abstract void addViewTo(ITemplatedPane pane);

    /**
     * Only the attributes that were set are applied, so the view keeps its own values for the
     * rest.
     */
    protected void configureView(IComponentView view) {
        if (name != null) {
            view.setName(name);
        }

        if (border != null) {
            view.setBorder(border.getBorder());
        }

        if (hotKey != 0) {
            view.setHotKey(hotKey);
        }

        if (toolTip != null) {
            JComponent comp = view.getComponent();
            comp.setToolTipText(toolTip);
            // For a scroll pane the tip also goes on the viewport's inner view, so it shows over
            // the scrolled content too.
            if (comp instanceof JScrollPane) {
                ((JComponent) ((JScrollPane) comp).getViewport().getView()).setToolTipText(toolTip);
            }
        }
    }

    // *****************************************
    // Next ID from the shared counter
    // *****************************************
    protected int getNextCount() {
        // This is a post-increment, so the first call anywhere returns 0 and the next returns 1,
        // because the counter is static.
        return counter++;
    }

    @Override
    public void parseAttrib(String name, IContainerTemplate owner, Parser p) throws IOException, EParseError {
        // Names are matched case-sensitively, so "name" falls through to the parent class.
        if (name.equals("Name")) {
            this.name = parseText(p);
        } else if (name.equals("Border")) {
            this.border = parseBorder(p);
        } else if (name.equals("Position")) {
            // The owner's layout decides the constraint syntax and what object is stored.
            this.pos = parsePosition(owner, p);
        } else if (name.equals("ToolTip")) {
            this.toolTip = parseText(p);
        } else if (name.equals("HotKey")) {
            this.hotKey = parseChar(p);
        } else {
            super.parseAttrib(name, owner, p);
        }
    }

    protected char parseChar(Parser p) throws IOException, EParseError {
        String str = parseText(p);
        // Only the first character counts: "Save" gives 'S', and empty text gives 0, which means
        // no hot key.
        return (str != null && str.length() > 0) ? str.charAt(0) : 0;
    }

    protected String parseText(Parser p) throws IOException, EParseError {
        // Only a type 2 token counts as text, and its word is returned without advancing the
        // parser.
        if (p.currToken().type != 2) {
            throw new ESyntaxError(p.getLoc());
        }
        return p.currToken().word;
    }

    protected BorderTemplate parseBorder(Parser p) throws IOException, EParseError {
        if (p.currToken().type != 3) {
            throw new ESyntaxError(p.getLoc());
        }

        String name = p.currToken().word;
        BorderTemplate b = BorderTemplate.getBorder(name);

        if (b == null) {
            throw new EUnknownNameInSource(p.getLoc(), name);
        }

        // Moves onto the "(" that the border templates' parseBorderArguments methods check first.
        p.getToken();
        b.parseBorderArguments(p);

        return b;
    }

    protected Object parsePosition(IContainerTemplate owner, Parser p) throws IOException, EParseError {
        return owner.getLayout().parseLayoutConstraints(p);
    }

    // **********************************
    // Properties
    // **********************************
    public Object getPos() {
        return pos;
    }

    /**
     * Each setter stores the new value, then fires a change event carrying the old and new values
     * under the property name.
     */
    public void setPos(Object newValue) {
        Object oldValue = this.pos;
        this.pos = newValue;
        firePropertyChange("pos", oldValue, this.pos);
    }

    public BorderTemplate getBorder() {
        return border;
    }

    public void setBorder(BorderTemplate newValue) {
        BorderTemplate oldValue = this.border;
        this.border = newValue;
        firePropertyChange("border", oldValue, this.border);
    }

    public String getName() {
        return name;
    }

    public void setName(String newValue) {
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange("name", oldValue, this.name);
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String newValue) {
        String oldValue = this.toolTip;
        this.toolTip = newValue;
        firePropertyChange("toolTip", oldValue, this.toolTip);
    }

    //=================Utility section ========================//
    public boolean parseBoolean(Parser p) {
        // Reads the current token without advancing; only "true" in any letter case, after
        // trimming, gives true, so "yes" gives false.
        String sf = p.currToken().word.trim();
        return sf.equalsIgnoreCase("true");
    }

    public int parseInt(Parser p) {
        return parseInt(p, 0);
    }

    /**
     * " 42 " gives 42 after trimming, while "4.2" or "abc" makes Integer.parseInt fail and
     * defValue is returned.
     */
    public int parseInt(Parser p, int defValue) {
        int value;
        try {
            String sf = p.currToken().word.trim();
            value = Integer.parseInt(sf);
        } catch (NumberFormatException e) {
            value = defValue;
        }
        return value;
    }

}
