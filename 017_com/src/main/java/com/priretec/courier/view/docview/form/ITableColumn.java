/*
 * Marker interface for table columns; it declares no methods.
 */
package com.priretec.courier.view.docview.form;

public interface ITableColumn
{
}
