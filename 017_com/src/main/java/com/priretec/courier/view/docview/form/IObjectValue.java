/*
 * Gets and sets a view's value as an object, whole or by key; FieldViewTable throws
 * UnsupportedOperationException for all three.
 */
package com.priretec.courier.view.docview.form;

public interface IObjectValue
{
  void setObjectValue(Object value);
  Object getObjectValue();
  Object getObjectValue(Object key);
}
