/*
 * Pageable with a settable page format and a first-to-last page range.
 */
package com.priretec.courier.view.docview.form;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;

public interface IPageable extends Pageable
{
  public void setPageFormat(PageFormat pf);

  public void setFirstPage(int page);
  public int getFirstPage();
  public int getLastPage();
}
