/*
 * Edits one IFilter node as a FilterLayout panel: the top row holds the false operation, the
 * comparator and the true operation, and the bottom row holds the false branch, a blank spacer and
 * the true branch. A branch is a nested FilterUI when the node has a sub-filter on that side,
 * otherwise a ResultUI, so the panel tree mirrors the filter tree. Children forward mouse and
 * change events to the shared IEditPane. setFilter, removeFilter and resetUI swap children, then
 * revalidate and repaint.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.BoolOperation;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.filter.SavedObject;

import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class FilterUI extends JPanel implements IFilterUI, IChangeNotify,IMainUI {
	/**
	 * These equal FilterLayout.TRUE_PANEL and FALSE_PANEL and the child indexes that createPanels
	 * produces, so index-based inserts land in the matching grid cell.
	 */
	private static final int TRUE_INDEX  = 5;
	private static final int FALSE_INDEX = 3;
	
	JPanel tru, fals;
	FocusableUI cmp;
	OperationUI otrue, ofalse;
	IEditPane editor;
	FilterLayout layout;
	IFilter item;
	
	public FilterUI(IEditPane editorPane, IFilter filter) {
		this.item  = filter;
		this.editor = editorPane;
		layout = new FilterLayout();
		setLayout(layout);
		createPanels();
	}
	
	public void setFilter(FocusableUI panel, IFilter filter) {
		FilterUI ui = new FilterUI(editor, filter);
		remove(panel);
		if (panel.equals(tru))
			setTrueFilter(ui);
		else
			setFalseFilter(ui);
		revalidate();
		repaint();
	}
	
	public void removeFilter(JPanel p) {
		remove(p);
		JPanel add = null;
		int pos=0;
		if (p.equals(tru)) {
			// Resetting the side to a plain BoolOperation and deleting its sub-filter keeps the
			// model in step with the ResultUI that replaces the panel.
			item.setOperation(true, new BoolOperation(true));
			item.deleteFilter(true);
			add = new ResultUI(this,true);
			tru = add;
			pos = TRUE_INDEX;
		} else if (p.equals(fals)) {
			item.setOperation(false, new BoolOperation(false));
			item.deleteFilter(false);
			add = new ResultUI(this,false);
			fals = add;
			pos = FALSE_INDEX;
		} else return;
		add(add,pos);
		// Container.add with an index passes a null constraint, which FilterLayout ignores, so the
		// slot is registered here.
		layout.addLayoutComponent(add,new Integer(pos));
		add.addMouseListener(editor.getListener());
		((IChangeNotify) add).addChangeListener(editor.getChangeListener());
		revalidate();
		repaint();
	}
	
	public void resetUI(SavedObject saved) {
		item = (IFilter) saved;
		this.removeAll();
		createPanels();
		revalidate();
		repaint();
	}
	
	public int getCenter(boolean side) {
		if (side)
			return ((ICenter) tru).getCenter();
		else 
			return ((ICenter) fals).getCenter();
	}
	
	public int getCenter() {
		// The comparator sits to the right of the false-operation column, so its center is that
		// width plus half its own, e.g. 40 + 100/2 = 90.
		return (int) ofalse.getSize().getWidth() + (int) (cmp.getSize().getWidth()/2);
	}
	
	private void setTrueFilter(JPanel ui) {
		layout.addLayoutComponent(ui, new Integer(TRUE_INDEX));
		// After the old branch is removed, five children remain, so index 5 appends. Index 3 in
		// setFalseFilter reinserts the panel between the top row and the spacer.
		add(ui,TRUE_INDEX);
		tru = ui;
	}
	
	private void setFalseFilter(JPanel ui) {
		layout.addLayoutComponent(ui, new Integer(FALSE_INDEX));
		add(ui,FALSE_INDEX);
		fals = ui;
	}
	
	/**
	 * Adds the children in slot order 0 to 5, so each child's container index equals its layout
	 * slot. A comparator the editor rejects is shown in error state.
	 */
	protected void createPanels() {
		ofalse = new OperationUI(false, item);
		ofalse.addMouseListener(editor.getListener());
		ofalse.addChangeListener(editor.getChangeListener());
		layout.addLayoutComponent(ofalse,new Integer(FilterLayout.FALSE_OPERATION));
		add(ofalse);
		
		cmp = new ComparatorUI(item, editor);
		cmp.addMouseListener(editor.getListener());
		cmp.addChangeListener(editor.getChangeListener());
		ComparatorUI cmpUI = (ComparatorUI) cmp;
		if (! editor.checkComparator(cmpUI))
			((ComparatorUI) cmp).setError(true);
		layout.addLayoutComponent(cmp,new Integer(FilterLayout.CMP_PANEL));
		add(cmp);
		
		otrue = new OperationUI(true, item);
		otrue.addMouseListener(editor.getListener());
		otrue.addChangeListener(editor.getChangeListener());
		layout.addLayoutComponent(otrue,new Integer(FilterLayout.TRUE_OPERATION));
		add(otrue);
		
		IFilter filter = item.getFilter(false);
		if (filter != null) 
			fals = new FilterUI(editor, filter);
		else
			fals = new ResultUI(this,false);
		fals.addMouseListener(editor.getListener());
		((IChangeNotify) fals).addChangeListener(editor.getChangeListener());
		layout.addLayoutComponent(fals,new Integer(FilterLayout.FALSE_PANEL));
		add(fals);
		
		JPanel spacer = new JPanel();
		layout.addLayoutComponent(spacer,new Integer(FilterLayout.NULL_PANEL));
		add(spacer);
		
		filter = item.getFilter(true);
		if (filter != null)
			tru = new FilterUI(editor, filter);
		else
			tru = new ResultUI(this,true);
		tru.addMouseListener(editor.getListener());
		((IChangeNotify) tru).addChangeListener(editor.getChangeListener());		
		layout.addLayoutComponent(tru,new Integer(FilterLayout.TRUE_PANEL));
		add(tru);
	}
	
	public IFilter getFilter() {
		return item;
	}
  
  /**
   * These do nothing; change events reach the editor through the listeners attached to the child
   * panels.
   */
  public void addChangeListener(ChangeListener l) {}
  
  public void removeChangeListener(ChangeListener l) {}
    
  public void saveState(Properties prop, String prefix) { }
  
  public void restoreState(Properties prop, String prefix) { }

}
