/*
 * Implemented by views that take a list of actions to use.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.ui.action.ActionList;

public interface IActionsUse
{
  void setActions(ActionList list);
}
