/*
 * Content view that also takes a print page format.
 */
package com.priretec.courier.view.docview.form;

import java.awt.print.PageFormat;

public interface IDocPageView extends IDocContentView
{
  void setPageFormat(PageFormat pf);
}
