/*
 * Shows one filter condition as a filled, outlined box of three text lines: the edit pane's
 * descriptor for the comparator's method, the condition string, and the quoted comparison value.
 * The filter and its comparator are kept in step, because a new comparator is written to both.
 * getDescriptor also picks the text colour from the error flag, so setError takes effect on the
 * next paint. The popup menu offers deletion only when the box sits in a panel inside a FilterUI,
 * and deleting notifies change listeners.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.AbstractComparator;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.IFilter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ComparatorUI extends FocusableUI {
    
	IComparator comparator;
    IFilter filter;
    IEditPane edit;
	boolean error=false;
	
	public ComparatorUI(IFilter filter,IEditPane editPane){
		insets = new Insets(5, 5, 5, 5);
		this.filter = filter;
		comparator = filter.getComparator();
		edit = editPane;
    }
	
	public IComparator getComparator(){
		return comparator;
	}
	
    /**
     * Updates the owning filter first, so the filter and this view refer to the same comparator,
     * then re-lays out and repaints so the new descriptor's size and text show.
     */
    public void setComparator(IComparator newComparator) {
        filter.setComparator(newComparator);
		comparator = newComparator;
        revalidate();
        repaint();
    }
	
	public void paint(Graphics g){
		super.paint(g);
		Dimension d = getSize();
        g.setColor(color);
        g.fillRect(2, 2, d.width - 4, d.height - 4);
        g.setColor(Color.black);
        g.drawRect(2, 2, d.width - 4, d.height - 4);
		putString(g, getDescriptor());
	}
	
	public IFilter getFilter(){
		return filter;
	}
	
	public Dimension getNormalSize(){
		String s = getDescriptor();
		double dx = 0;
		double dy = 0;
		StringTokenizer st = new StringTokenizer(s,"\n");
		Graphics g = getGraphics();
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		while(st.hasMoreTokens()){
			Rectangle2D d = fm.getStringBounds(st.nextToken(),g);
			if(d.getWidth() > dx)
				dx = d.getWidth();
			dy += d.getHeight();
		}
		g.dispose();
		return new Dimension((int)dx+insets.left+insets.right,(int)dy+insets.top+insets.bottom);
	}
	
	public String getDescriptor(){

        String dsc = edit.getDescriptor(comparator.getMethod());
        // Sets the inherited text colour as a side effect, so painting shows erroneous conditions
        // in red.
        if(error)text=Color.red;
        else text=Color.black;
        String s = comparator.value();
        Class valueClass = null;
            // Only AbstractComparator exposes a source class; for any other comparator the date
            // substitution below is skipped.
            if(comparator instanceof AbstractComparator)valueClass = ((AbstractComparator)comparator).getSourceClass();
        // an empty date value means "today"
        if(valueClass!=null && (dateClass==null?(dateClass=loadClass("java.util.Date")):dateClass).isAssignableFrom(valueClass) && (s==null || s.equals("")))s ="Сегодня";
        dsc = dsc +"\n"+comparator.getConditionString()+"\n'"+s+"'";
        return dsc;
    }
	
	public void removeFilter(){
		Container panel = getParent();
		if(panel==null && !(panel instanceof JPanel) )return;
		Container outer = panel.getParent();
		if(outer!=null &&outer instanceof FilterUI){
			FilterUI filterUI = (FilterUI)outer;
			filterUI.removeFilter((JPanel)panel);
		}
		fireChange(this);
	}
	
	public void showMenu(Point pt){
		JPopupMenu menu = new JPopupMenu();
		Container panel = getParent();
		if(panel!=null && panel.getParent()!=null && panel.getParent() instanceof FilterUI)
			menu.add(new DelAction());
		menu.show(this,(int)pt.getX(),(int)pt.getY());
	}
	
	public boolean isCorrect(){
		return edit.getDescriptor(comparator.getMethod())!=null;
	}
	
	public void setError(boolean flag){error=flag;}
	
	private class DelAction extends AbstractAction{
		public DelAction(){
			super("Удалить");
		}
		public void actionPerformed(ActionEvent e){removeFilter();}
	}
	
	/**
	 * Lazily filled cache of the java.util.Date class, shared by all instances and used for the
	 * assignability test in getDescriptor.
	 */
	static Class dateClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error, keeping the original
            // exception as its cause.
            throw(NoClassDefFoundError)(
                    new NoClassDefFoundError()).initCause(e);
        }
    }
}
