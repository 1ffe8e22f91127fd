/*
 * Declares two per-object lookups: checkSelected returns an int, getItemFor a String.
 */
package com.priretec.courier.view.docview.comp.models;

public interface IComboBoxModel {
    public int checkSelected(Object object);
    public String getItemFor(Object object);
}
