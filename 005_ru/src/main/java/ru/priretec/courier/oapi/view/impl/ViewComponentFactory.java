/*
 * Picks a public view wrapper for a core UI object by the object's exact runtime class and exposes
 * the ids of the components that can be wrapped. A main window becomes a CourierGUIImpl, a search
 * window a SearchFrameImpl, and edit controllers, edit dialogs and process result frames get their
 * own wrappers.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.app.MainFrame;
import com.priretec.courier.search.SearchFrame;

import ru.priretec.courier.oapi.view.IViewComponent;

public class ViewComponentFactory
{
	public static String[] components =
	{ "DocEditFrame", DocEditDlg.EDIT_DIALOG_ID, "MainFrame", SearchFrame.SEARCH_FRAME_ID, DocProcessResultFrame.PROCESS_RESULT_FRAME_ID };

	static final IViewComponent createViewComponent(Object arg) throws Exception
	{
		IViewComponent result = null;
		// Classes are compared with == rather than instanceof, so a subclass of any listed type
		// reaches the exception below, and a null arg throws NullPointerException here.
		if (arg.getClass() == DocProcessResultFrame.class)
		{
			result = new DocProcessResultFrameImpl((DocProcessResultFrame) arg);
		}
		else if (arg.getClass() == DocEditController.class)
		{
			result = new DocEditFrameImpl((DocEditController) arg);
		}
		else if (arg.getClass() == DocEditDlg.class)
		{
			result = new DocEditDlgImpl((DocEditDlg) arg);
		}
		else if (arg.getClass() == MainFrame.class)
		{
			result = new CourierGUIImpl((MainFrame) arg);
		}
		else if (arg.getClass() == com.priretec.courier.search.SearchFrame.class)
		{
			result = new SearchFrameImpl((com.priretec.courier.search.SearchFrame) arg);
		}
		else
		{
			throw new IllegalStateException("Неизвестный класс " + arg.getClass());
		}

		return result;
	}
}
