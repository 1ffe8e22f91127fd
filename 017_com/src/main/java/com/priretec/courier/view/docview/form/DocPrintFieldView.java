/*
 * Base for print-only fields: editing is a no-op, reading content is unsupported, and a static
 * factory creates field views by class name.
 */
package com.priretec.courier.view.docview.form;

public abstract class DocPrintFieldView extends DocFieldView
{
  private static String pkgname = DocPrintFieldView.class.getPackage().getName();
  
  public static DocFieldView getPrintFieldView(String type)
  {
    if (type.equals("")) return null;
    // Example: type "Date" names PrintFieldViewDate in this package's field subpackage. An empty
    // type, or any failure to load or create the class, gives null.
    String name = pkgname + ".field.PrintFieldView" + type;
    try { return (DocFieldView)Class.forName(name).newInstance(); }
    catch (Exception ex) { return null; }
  }

  public void setEditingEnabled(boolean b)
  {
  }
  
  public String getContent()
  {
    throw new UnsupportedOperationException("getContent");
  }
  
}
