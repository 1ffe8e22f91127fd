/*
 * Adds style handling to view templates. parse creates a StyleTemplate whose parent is the owner's
 * style before any attribute is read, a Style attribute parses into it, and configureView applies
 * the resulting ViewStyle before the superclass configures the view.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IStyledView;
import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;

import java.io.IOException;

public abstract class StyledViewTemplate extends ViewTemplate {
    private StyleTemplate style;

    protected void configureView(IStyledView view)
    {
        if (style != null)
            view.setStyle(style.getViewStyle());
        super.configureView(view);
    }

    public void parse(IContainerTemplate owner, Parser p)
            throws IOException, EParseError
    {
        // The owner must be non-null. The template is created before super.parse so that a Style
        // attribute has a target.
        style = new StyleTemplate(owner.getStyle());
        super.parse(owner, p);
    }

    public void parseAttrib(String name, IContainerTemplate owner, Parser p)
            throws IOException, EParseError
    {
        if (name.equals("Style"))
            style.parse(owner, p);
        else
            super.parseAttrib(name, owner, p);
    }

    public StyleTemplate getStyle()
    { return style; }

    public void setStyle(StyleTemplate style) {
        StyleTemplate old =this.style;
        this.style = style;
        firePropertyChange("style", old, this.style);
    }
}
