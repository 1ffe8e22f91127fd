/*
 * Declares one callback with no arguments and no result, for implementers to notify through.
 */
package com.priretec.courier.view.docview.comp.models;

public interface IGetValueListener {
    public void valueGets();
}
