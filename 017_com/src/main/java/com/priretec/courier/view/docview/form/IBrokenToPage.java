/*
 * View that can split itself across pages and fit itself to a page.
 */
package com.priretec.courier.view.docview.form;

import java.awt.Point;
import java.awt.print.PageFormat;

public interface IBrokenToPage
{
  void breakToPage(PageFormat accessablePart);

  void adjustToPage(Point dimension);
}
