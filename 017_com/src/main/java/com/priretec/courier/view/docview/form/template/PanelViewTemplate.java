/*
 * Template for a container view. Parsing records a layout, a default border and an ordered list of
 * nested view templates. addViewTo then builds a content view, installs the layout, applies the
 * border and lets each child add itself. Nested blocks are found by reflection from their name and
 * are parsed with this panel as owner, so they inherit its style.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocContentView;
import com.priretec.courier.view.docview.form.template.layout.FlowLayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PanelViewTemplate extends StyledViewTemplate implements IContainerTemplate {
    protected BorderTemplate defBorder;

    private LayoutTemplate layout;
    /**
     * Holds the children in parse order, and configureView adds them in that same order.
     */
    private Vector views = new Vector();

    public PanelViewTemplate() {
        this(new FlowLayoutTemplate());
    }

    protected PanelViewTemplate(LayoutTemplate layout) {
        this.layout = layout;
    }

    public void addViewTo(ITemplatedPane owner)
    {
        IDocContentView view = ComponentFactory.newDocContentView();
        configureView(view);
        owner.addContentView(view,getPos());
    }

    protected void configureView(IDocContentView view) {
        super.configureView(view);
        // The layout is installed before any child is added, so each child is placed by it at that
        // child's own position.
        layout.setLayout(view.getComponent());
        if (defBorder != null)
            view.setDefaultBorder(defBorder.getBorder());
        for (Enumeration e = views.elements(); e.hasMoreElements(); ) {
            ViewTemplate vt = (ViewTemplate) e.nextElement();
            vt.addViewTo(view);
        }
    }

    public void parseNested(String name, IContainerTemplate owner, Parser p)
            throws IOException, EParseError {
        // Nested names that map to no class fall through to the superclass, with this panel as
        // owner.
        ViewTemplate vp = getNested(name);
        if (vp == null) {
            super.parseNested(name, this, p);
            return;
        }
        vp.parse(this, p);
        views.addElement(vp);
    }

    static ViewTemplate getNested(String name) {
        if (name.equals(""))
            return null;
        // For example "Field" becomes ...template.FieldViewTemplate; a missing class, a failed
        // instantiation or a class that is not a ViewTemplate all yield null.
        name = pkgname + name + "ViewTemplate";
        try {
            Class cl = Class.forName(name);
            return (ViewTemplate)cl.newInstance();
        } catch (Exception ex) {
            return null;
        }
    }

    public void parseAttrib(String name, IContainerTemplate owner, Parser p)
            throws IOException, EParseError {
        if (name.equals("DefaultBorder"))
            defBorder = parseBorder(p);
        else if (name.equals("Layout"))
            layout= parseLayout(p);
        else
            super.parseAttrib(name, owner, p);
        // Runs after every attribute, so a panel without an explicit name gets one built from
        // toString and getNextCount.
        if(getName() == null) setName("" + this + "" + getNextCount());
    }

    protected LayoutTemplate parseLayout(Parser p) 
            throws IOException, EParseError {
        // 3 is the identifier token type
        if(p.currToken().type != 3) {
            throw new ESyntaxError(p.getLoc());
        }
        String lname = p.currToken().word;
        LayoutTemplate l = LayoutTemplate.getLayout(lname);
        if(l == null) {
            throw new EUnknownNameInSource(p.getLoc(),lname);
        }
        p.getToken();
        l.parseLayoutArguments(p);
        return l;
    }

    public LayoutTemplate getLayout()
    { return layout; }

    public void setLayout(LayoutTemplate layout)
    {
        // A null layout is ignored and the current one kept, so no property change fires.
        if (layout == null)
            return;
        LayoutTemplate old = this.layout;
        this.layout = layout;
        firePropertyChange("layout", old, this.layout);
    }
}
