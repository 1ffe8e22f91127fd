/*
 * Builds a read-only quick-view form for a document type from a ".qview" template found through
 * the "QView" lookup.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.template.FormViewTemplate;

public class DocQuickViewForm extends DocViewForm
{
  public static DocQuickViewForm getQuickViewForm(DocType type) throws Exception
  {
    DocQuickViewForm form = new DocQuickViewForm(type);
    loadQuickViewForm(form, type);
    return form;
  }
  
  public static IDocContentView loadQuickViewForm(IDocContentView form, DocType type) 
                         throws Exception
  {
    FormViewTemplate template = DocContentView.getTemplate(type, "QView", ".qview");
    template.addViewTo(form);
    // Other content views only receive the template's views. Only a DocQuickViewForm gets a root
    // pane and has editing turned off.
    if (form instanceof DocQuickViewForm)
    {
      ((DocQuickViewForm)form).initRootPane();
      ((DocQuickViewForm)form).setEditingEnabled(false);
    }
    return form;
  }
  
  public DocQuickViewForm(DocType t)
  {
    super(t);
  }
}
