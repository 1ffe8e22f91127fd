/*
 * Per-module source of document icons keyed by state DB ID.
 */
package com.priretec.courier.view.docview.treetable;

import java.util.Map;

import javax.swing.Icon;

public interface IDocIconHolder {
    public Map<Integer, Icon> getIcons();
}
