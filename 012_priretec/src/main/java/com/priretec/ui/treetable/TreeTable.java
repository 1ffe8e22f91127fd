package com.priretec.ui.treetable;

import com.priretec.ui.treetable.event.TreeTableMouseEvent;
import com.priretec.ui.treetable.event.TreeTableMouseListener;
import com.priretec.ui.treetable.event.TreeTableMouseMotionListener;

import java.awt.event.MouseEvent;

/**
 * Tree table that also reports its mouse events as TreeTableMouseEvent, carrying the row and
 * column under the mouse, to its tree-table mouse listeners.
 */
public class TreeTable extends JTreeTable {
	private static final long serialVersionUID = -5160183806004779651L;

	public TreeTable(TreeTableModel treeTableModel) {
		super(treeTableModel);
	}

	public void addTreeTableMouseListener(TreeTableMouseListener l) {
		listenerList.add(TreeTableMouseListener.class, l);
	}

	public void removeTreeTableMouseListener(TreeTableMouseListener l) {
		listenerList.remove(TreeTableMouseListener.class, l);
	}

	public void addTreeTableMouseMotionListener(TreeTableMouseMotionListener l) {
		listenerList.add(TreeTableMouseMotionListener.class, l);
	}

	public void removeTreeTableMouseMotionListener(TreeTableMouseMotionListener l) {
		listenerList.remove(TreeTableMouseMotionListener.class, l);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		TreeTableMouseEvent event = null;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeTableMouseListener.class) {
				if (event == null) event = new TreeTableMouseEvent(this, e);
				TreeTableMouseListener l = (TreeTableMouseListener) listeners[i + 1];
				switch (e.getID()) {
				case MouseEvent.MOUSE_CLICKED: l.mouseClicked(event); break;
				case MouseEvent.MOUSE_PRESSED: l.mousePressed(event); break;
				case MouseEvent.MOUSE_RELEASED: l.mouseReleased(event); break;
				default: break;
				}
			}
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		TreeTableMouseEvent event = null;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeTableMouseMotionListener.class) {
				if (event == null) event = new TreeTableMouseEvent(this, e);
				TreeTableMouseMotionListener l = (TreeTableMouseMotionListener) listeners[i + 1];
				if (e.getID() == MouseEvent.MOUSE_DRAGGED) l.mouseDragged(event);
				else l.mouseMoved(event);
			}
		}
	}
}
