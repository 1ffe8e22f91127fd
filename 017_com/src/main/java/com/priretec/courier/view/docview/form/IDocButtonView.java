/*
 * Styled button view with text, an icon and a link action to run.
 */
package com.priretec.courier.view.docview.form;

import javax.swing.Action;
import javax.swing.Icon;

public interface IDocButtonView extends IStyledView
{
  void setText(String text);
  void setIcon(Icon icon);
  void setLinkAction(Action action);
}
