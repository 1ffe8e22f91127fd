/*
 * Button view offering a list of buttons, one of them named as default.
 */
package com.priretec.courier.view.docview.form;

import java.util.List;

public interface IDocMultiButtonView extends IDocButtonView
{
  void setButtonList(List buttons);
  void setDefaultButtonName(String defaultButton);
}
