/*
 * Styled view that shows text and an icon.
 */
package com.priretec.courier.view.docview.form;

import javax.swing.Icon;

public interface IDocTextView extends IStyledView
{
  void setText(String text);
  void setIcon(Icon icon);
}
