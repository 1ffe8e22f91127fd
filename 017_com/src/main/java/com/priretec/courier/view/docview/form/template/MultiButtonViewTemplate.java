/*
 * Builds a multi-button view whose buttons come from nested blocks. Parsing collects a default
 * button name and a list of button templates, and addViewTo creates the view, passes both to it
 * and adds it at its position.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocButtonView;
import com.priretec.courier.view.docview.form.IDocMultiButtonView;
import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiButtonViewTemplate extends ButtonViewTemplate {
    private String defButtonName;
    private List bList = new ArrayList();

    /**
     * The view must be an IDocMultiButtonView, or the casts below throw ClassCastException.
     */
    protected void configureView(IDocButtonView view) {
        super.configureView(view);
        ((IDocMultiButtonView)view).setDefaultButtonName(defButtonName);
        ((IDocMultiButtonView)view).setButtonList(bList);
    }

    public void addViewTo(ITemplatedPane contView)
    {
        IDocButtonView view = ComponentFactory.newDocMultiButtonView();
        configureView(view);
        contView.addButtonView(view, getPos());
    }

    public void parseAttrib(String name, IContainerTemplate container, Parser p)
            throws IOException, EParseError {
        if (name.equals("Default"))
            defButtonName = parseText(p);
        else
            super.parseAttrib(name, container, p);
    }

    public void parseNested(String name, IContainerTemplate container, Parser p)
            throws IOException, EParseError {
        // The nested block name is ignored: every nested block is parsed as a plain button, with
        // the outer container as owner rather than this template.
        ButtonViewTemplate vp = new ButtonViewTemplate();
        vp.parse(container, p);
        bList.add(vp);
    }
}
