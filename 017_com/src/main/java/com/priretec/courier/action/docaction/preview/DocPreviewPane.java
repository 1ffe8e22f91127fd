/*
 * Shows a whole document in print preview as a grid of page panes, one per page of a print form.
 * setView rebuilds the panes, setPageFormat pushes a new format to each current pane, and
 * setColumns rearranges the grid.
 */
package com.priretec.courier.action.docaction.preview;

import com.priretec.courier.view.docview.form.DocPrintForm;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Предназначен для представления документа в режиме Print Preview
 * На панели отображаются все страницы документа (многостраничный вариант)
 */
public class DocPreviewPane extends JPanel
{
	private Vector pages = new Vector();
	private GridLayout layout;

	public DocPreviewPane()
	{
		// Zero rows lets the grid add rows as pages arrive; with one column the pages stack
		// vertically with 5-pixel gaps.
		setLayout(layout = new GridLayout(0, 1, 5, 5));
		setBackground(Color.gray);
	}

	public void setView(DocPrintForm form)
	{
		removeAll();
		// A fresh list, so setPageFormat later reaches only the panes of the current form.
		pages = new Vector();
		PageFormat pf = form.getPageFormat();
		int n = form.getNumberOfPages();
		for(int i = 0; i < n; i++)
		{
			PagePreviewPane pageView = new PagePreviewPane(form.getPage(i), pf);
			pages.addElement(pageView);
			add(pageView);
		}
	}

	public void setPageFormat(PageFormat pf)
	{
		for(Enumeration e = pages.elements(); e.hasMoreElements(); )
		{
			((PagePreviewPane)e.nextElement()).setPageFormat(pf);
		}
	}

	public void setColumns(int cols)
	{
		layout.setColumns(cols);
		// Marks the layout stale so the new column count is applied on the next layout pass.
		invalidate();
		repaint(); // Перерисоваться не забудем
	}
}
