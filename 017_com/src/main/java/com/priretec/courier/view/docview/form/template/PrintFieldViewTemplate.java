/*
 * Builds a print field view for the parsed field type and adds it to the owner; a type the factory
 * does not know raises a RuntimeException.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocFieldView;

public class PrintFieldViewTemplate extends FieldViewTemplate {

    public void addViewTo(ITemplatedPane owner) {
        IDocFieldView view = ComponentFactory.newDocPrintFieldView(getType());
        if (view == null)
            throw new RuntimeException("Неизвестный тип поля: "+getType());
        configureView(view);
        owner.addFieldView(view, getPos());
    }
}
