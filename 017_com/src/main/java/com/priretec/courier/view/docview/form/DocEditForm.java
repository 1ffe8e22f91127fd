/*
 * Builds the data-entry form for a document type by adding the template found in the type's Edit
 * directory, named after the type ID with ".edit", to a form view. A DocEditForm then sets up its
 * root pane and loads its groupable fields into button groups, and each form is bound to a view
 * controller in its constructor.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.controller.ViewController;
import com.priretec.courier.view.docview.form.template.FormViewTemplate;

/** 
 * DocEditForm class is data entry Form view of document.
 */
public class DocEditForm extends DocRootView
{

    protected ButtonGroupLoader groupLoader = new ButtonGroupLoader();
    private ViewController controller = new ViewController();

    public static DocEditForm getEditForm(DocType type) throws Exception
    {
        DocEditForm form = new DocEditForm(type);
        loadEditForm( form, type );
        return form;
    }

    /**
     * Accepts any content view, but only a DocEditForm gets initRootPane, which runs after the
     * template's views are added so the button groups see those fields.
     */
    public static IDocContentView loadEditForm(IDocContentView form, DocType type)
                                                            throws Exception
    {
        FormViewTemplate t =
                DocContentView.getTemplate(type, "Edit", ".edit"); //$NON-NLS-1$ //$NON-NLS-2$
        t.addViewTo( form );

        if(form instanceof DocEditForm)
            ((DocEditForm)form).initRootPane();
        return form;
    }

    public DocEditForm( DocType type )
    {
        super( type );
        controller.setView( this );
    }


    public ViewController getController()
    {
        return controller;
    }

    protected void initRootPane()
    {
        super.initRootPane();
        fillButtonGroups();
    }

    private void fillButtonGroups() {
        // Cleared first so the loader holds only the fields present in this pass.
        groupLoader.clear();
        fillButtonGroups(groupLoader);
    }



}
