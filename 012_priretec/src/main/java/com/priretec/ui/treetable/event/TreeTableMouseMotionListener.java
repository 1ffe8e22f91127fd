/*
 * Receives mouse move and drag notifications as TreeTableMouseEvent objects from a tree table.
 */
package com.priretec.ui.treetable.event;

import java.util.EventListener;

public interface TreeTableMouseMotionListener extends EventListener {
    public void mouseMoved(TreeTableMouseEvent event);
    public void mouseDragged(TreeTableMouseEvent event);
}
