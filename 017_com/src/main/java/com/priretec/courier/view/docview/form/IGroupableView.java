/*
 * View that reports the name of its group.
 */
package com.priretec.courier.view.docview.form;

public interface IGroupableView
{
  String getGroupName();
}
