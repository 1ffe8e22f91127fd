/*
 * Creates styled view components by name. The two field view names delegate to type-specific
 * lookups and return null when no type name is given; any other name is loaded as a class from the
 * form package.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.DocPrintFieldView;
import com.priretec.courier.view.docview.form.IStyledView;
import com.priretec.util.Msg;

public class ViewComponentFactory
    implements IComponentFactory {
  private final static String viewPackage = "com.priretec.courier.view.docview.form.";

  public ViewComponentFactory() {
  }

  public IStyledView newComponentView(String viewName, String typeName) {
    IStyledView view = null;
    if (viewName.equals("DocFieldView")) {
      if (typeName == null) {
        return null;
      }
      view = DocFieldView.getFieldView(typeName);
    }
    else if (viewName.equals("DocPrintFieldView")) {
      if (typeName == null) {
        return null;
      }
      view = DocPrintFieldView.getPrintFieldView(typeName);
    }
    else {
      try {
        // DocTableView becomes com.priretec.courier.view.docview.form.DocTableView and is built
        // with its no-argument constructor; any failure is logged and warned, and null is
        // returned.
        view = (IStyledView) Class.forName(viewPackage + viewName).newInstance();
      }
      catch (Exception ex) {
        Msg.logStackTrace(ex);
        Msg.message(Msg.WARNING, ex.toString());
      }
    }
    return view;
  }

  public String toString(){
    return "View component factory";
  }

}
