/*
 * Declares what a pane must accept when it is filled from a template: one add method per kind of
 * document view, each passed with a placement object whose type and meaning are left to each
 * implementation.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IComponentView;
import com.priretec.courier.view.docview.form.IDocButtonView;
import com.priretec.courier.view.docview.form.IDocContentView;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.courier.view.docview.form.IStyledView;

public interface ITemplatedPane
{
   public void addContentView(IDocContentView c, Object constraints);
   public void addFieldView(IDocFieldView c, Object constraints);
   public void addButtonView(IDocButtonView c, Object constraints);
   public void addTableView(IDocTableView c, Object constraints);
   public void addStyledView(IStyledView c, Object constraints);
   /**
    * Component views have their own entry point, separate from the other five kinds.
    */
   public void addComponentView(IComponentView c, Object constraints);
}
