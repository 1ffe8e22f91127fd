/*
 * Scroll pane around a DocInfoTable that freezes user interaction while gathering runs.
 * updateComponents turns off the vertical scroll bar, wheel scrolling, the table comparator and
 * dragging through DraggingEnabler, and turns them back on when gathering stops.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.ui.table.DraggingEnabler;
import com.priretec.util.Msg;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * <code>DocGatheringScrollPane</code> - panel in which dragging[if dragging is allowed] is impossible, wheel can not
 * scrolling
 */
public class DocGatheringScrollPane extends JScrollPane
{


	private static final long serialVersionUID = -4203155449851231149L;

	private DraggingEnabler draggingEnabler;

	public DocGatheringScrollPane(DocInfoTable view)
	{

		super(view);
		draggingEnabler = new DraggingEnabler(view);
	}

	public void updateComponents(boolean gatheringRunning)
	{
		getVerticalScrollBar().setEnabled(!gatheringRunning);
		setWheelScrollingEnabled(!gatheringRunning);
		((DocInfoTable) getViewport().getView()).setUseComparator(!gatheringRunning);
		setDraggingAllowed(!gatheringRunning);
	}

	private void setDraggingAllowed(boolean allow)
	{
		try
		{
			draggingEnabler.setEnableDragging(allow);
			// The drag setting takes effect later on the Swing event thread; failures are reported
			// through Msg rather than thrown.
			SwingUtilities.invokeLater(draggingEnabler);
		}
		catch (Exception ex)
		{
			Msg.message(Msg.ALERT, "setDraggingAllowed(" + allow + ") failed: " + ex);
			Msg.logStackTrace(ex);
		}
	}

}
