/*
 * Prepares a document section for printing by collecting every descendant component that can
 * itself be split across pages and giving each one the page format. breakToPage builds that list
 * once, on its first call, sorted top-to-bottom and then left-to-right by location. On each call
 * it asks every listed component to break itself and its parent to lay out again.
 * adjustToPage(PageFormat) then reports how many pages across and down the resulting preferred
 * size needs. adjustToPage(Point) passes an offset on to every collected component, so breakToPage
 * must have run first.
 */
package com.priretec.courier.view.docview.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Document section view which can be broken into printed pages
 */
public class DocSectionView extends DocPageView implements IBrokenToPage {
    /**
     * Cached, sorted list of splittable descendants; null until the first breakToPage and never
     * rebuilt afterwards, so components added later are not included.
     */
    private Vector brokenComponents = null;

	/**
	 * Ignores the given dimension and resizes the component to its own preferred size.
	 */
	public void updateSize(Dimension f) { 
        getComponent().setSize(getComponent().getPreferredSize());
    }
    
    public Dimension adjustToPage(PageFormat pageFormat) {
        breakToPage( pageFormat);
        Dimension size = getComponent().getPreferredSize();
        // Pages across and down, e.g. preferred width 1000 over imageable width 450 gives
        // ceil(2.22) = 3; at least one page is always counted.
        return new Dimension(Math.max(1, (int)Math.ceil(size.width / pageFormat.getImageableWidth())),
                             Math.max(1, (int)Math.ceil(size.height / pageFormat.getImageableHeight())));
    }

    class PosComparator implements Comparator{
        public boolean equals( Object obj){
            if (obj instanceof PosComparator) return true;
            else return false;
        }
        public int compare(Object o1, Object o2){
            // Arguments that are not components compare equal, so the stable sort leaves their
            // relative order unchanged.
            if (! (o1 instanceof Component) || ! (o2 instanceof Component)) return 0;
            Point l1 = ((Component)o1).getLocation();
            Point l2 = ((Component)o2).getLocation();
            // Rows come first: a smaller y sorts earlier, and x only breaks ties at the same y.
            if ( l1.y  > l2.y){ return 1; }
            else if (l1.y  < l2.y){  return -1; }
            else {
                if ( l1.x  > l2.x){ return 1; }
                else if (l1.x  < l2.x){  return -1; }
            }
            return 0;
        }
    }

    public void adjustToPage(Point p){
        Enumeration e = brokenComponents.elements();
        while(e.hasMoreElements()) ((IBrokenToPage)e.nextElement()).adjustToPage(p);
    }
    public void breakToPage(PageFormat pf){
        if ( brokenComponents == null){
            brokenComponents = new Vector();
            createComponentList(getComponent());
            Collections.sort(brokenComponents,new PosComparator());
        }
        Enumeration e = brokenComponents.elements();
        while(e.hasMoreElements()){
            IBrokenToPage btp = (IBrokenToPage)e.nextElement();
            // A failure in one component is swallowed so the remaining components still get to
            // break.
            try{
                btp.breakToPage(pf);
                ((Component) btp).getParent().doLayout();
            }catch( Exception eb){}
        }
    }
    private void createComponentList(Container c){
        Component[] cs = c.getComponents(); 
        for( int i=0; i< cs.length; i++){
            if ( cs[i] instanceof IBrokenToPage) brokenComponents.add(cs[i]);
            // Recursion also continues into splittable components, so nested splittable children
            // are collected after their parent.
            if ( cs[i] instanceof Container) createComponentList( (Container)cs[i]);
        }
    }
}
