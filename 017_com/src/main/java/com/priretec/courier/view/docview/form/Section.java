/*
 * Presents one document section to the printing code as a run of consecutively numbered pages. A
 * section view is cut into a grid of slices once a page format is set, while standalone page views
 * are appended one page each. Each slice prints the same view component, shifted by its grid
 * position times the imageable size. Global page numbers map to list positions by subtracting
 * firstPage.
 */
package com.priretec.courier.view.docview.form;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

	public class Section
    		implements IPageable{

	private int firstPage = 0;
	private List pages = new ArrayList();
	private PageFormat pageFormat = null;
	private DocSectionView section = null;

	public Section(){
  }
	
	public Section(DocSectionView sectionView){
		this();
		this.section = sectionView;
		// Until a page format is set, this single unshifted page stands for the whole section.
		pages.add(new SectionPage(this.section));
	}

    public void addPage(DocPageView page){
		pages.add(new SectionPage(page));
    }

	public void setFirstPage(int index){
		this.firstPage = index;
	}

	/**
	 * Re-cutting happens only for a section view. extractPages clears the list, so pages appended
	 * earlier with addPage are dropped, and the new slices then get the format in the loop below.
	 */
	public void setPageFormat(PageFormat pf){
		this.pageFormat = pf;
		if(this.section!=null){
            section.setPageFormat(pf);
			extractPages();
		}
		
        for(Iterator i = pages.iterator(); i.hasNext(); ){    
    		((SectionPage)i.next()).setPageFormat(pf);
        }
	}

    public int getFirstPage(){
        return firstPage;
    }

    /**
     * With no pages this gives firstPage - 1, so containPage is false for every index; firstPage 3
     * with four pages covers 3 to 6.
     */
    public int getLastPage(){
        return firstPage + pages.size() - 1;
    }

    public int getNumberOfPages(){
        return pages.size();
    }

    public PageFormat getPageFormat(int pageIndex){
        return pageFormat;
    }

    /**
     * Returns null outside the section, for example index 2 when firstPage is 3.
     */
    public Printable getPrintable(int pageIndex){
        int i = pageIndex - firstPage;
        if(i>=0 && i<pages.size()) 
        	return (Printable)pages.get(pageIndex - firstPage);
        else
        	return null;
    }
    
    public boolean containPage(int index){
    	return (index>=getFirstPage() && index<=getLastPage());
    }
    
    public static Printable getNullPage(int index){
    	return new NullPage(index);
    }
    
    // Splits the section into a grid of pages, one SectionPage per page offset
    private void extractPages(){
		pages.clear();
		Dimension d = section.adjustToPage(pageFormat);
		for(int y = 0; y<d.height; y++)
			for(int x = 0; x<d.width; x++)
				pages.add(new SectionPage(section,new Point(x,y)));
	}
    
    /**
     * Placeholder that prints a label reading EmptyPage followed by the index, and always reports
     * that the page exists.
     */
    static class NullPage
    		extends JLabel
    		implements Printable{
    	public NullPage(int index){
    		super("EmptyPage"+index);
    	}
    	public int print(Graphics graphics,PageFormat pageFormat,int pageIndex) throws PrinterException{
    		super.print(graphics);
    		return PAGE_EXISTS;
    	}
    }
    
    class SectionPage
    		extends JPanel
    		implements Printable{
    	
    	private IDocPageView pageView=null;
    	private JComponent renderer = null;
    	private Point pageOffset = null;
    	
		public SectionPage(IDocPageView _pageView){
			this.pageView = _pageView;
			this.renderer = pageView.getComponent();
			this.pageOffset = new Point();
		}
		
		/**
		 * offset is the slice's column and row in the page grid; a new Point is made, so the page
		 * does not share the caller's Point object.
		 */
		public SectionPage(IDocPageView _pageView, Point offset){
			this.pageView = _pageView;
			this.renderer = pageView.getComponent();
			this.pageOffset = new Point(offset.x, offset.y);
		}
    	
		public void setPageFormat(PageFormat pf){
			pageView.setPageFormat(pf);
		}
		
    	public Dimension getPreferredSize(){
    		return renderer.getPreferredSize();
    	}

		public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
    		if(renderer==null)
    			return Printable.PAGE_EXISTS;
    		
			Graphics2D g2 = (Graphics2D)g;
	
	        g2.translate(pf.getImageableX(),pf.getImageableY());

	        // Clipping to the imageable area, intersected with any clip already set, keeps
	        // neighbouring slices out of the margins.
	        Rectangle img = new Rectangle(0, 0,
	                (int)pf.getImageableWidth(),(int)pf.getImageableHeight());
	        Rectangle safeClip = g2.getClipBounds();
	        Rectangle clip = img.intersection(safeClip);
	        g2.setClip(clip);
	        
			// Shifts the view so this slice lands at the imageable origin; offset (1,2) on a 468
			// by 648 area gives px 468 and py 1296.
			int px = (int)Math.ceil(this.pageOffset.x * pf.getImageableWidth());
			int py = (int)Math.ceil(this.pageOffset.y * pf.getImageableHeight());
			
			g2.translate(-px,-py);

    		// Layout graphics are set only while printing and are cleared in finally even if
    		// printing throws; a view that breaks itself into pages is told the slice before it
    		// prints.
    		pageView.setLayoutGraphics(g);
    		renderer.validate();
    		try{
    			if(pageView instanceof IBrokenToPage)
    				((IBrokenToPage)pageView).adjustToPage(this.pageOffset);
    			renderer.print(g);
    		}
    		finally{
    			pageView.setLayoutGraphics(null);
    		}

			// The translations and the clip are undone in reverse order, so the caller's Graphics
			// ends as it began.
			g2.translate(px,py);
	        g2.setClip(safeClip);

	        g2.translate(-pf.getImageableX(),-pf.getImageableY());
			return Printable.PAGE_EXISTS;
		}
		
		public String toString(){
    		return "SectionPage " + (renderer==null ? "NULL" : renderer.getName());
		}
    	
    };
}
