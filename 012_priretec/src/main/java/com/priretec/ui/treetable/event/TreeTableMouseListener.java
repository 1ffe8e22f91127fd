/*
 * Receives mouse click, press and release notifications as TreeTableMouseEvent objects from a tree
 * table.
 */
package com.priretec.ui.treetable.event;

import java.util.EventListener;

public interface TreeTableMouseListener extends EventListener {
    public void mouseClicked(TreeTableMouseEvent event);
    public void mousePressed(TreeTableMouseEvent event);
    public void mouseReleased(TreeTableMouseEvent event);
}
