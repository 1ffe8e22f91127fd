/*
 * Lays out a JTable with its header for printing and splits it across pages. breakToPage finds
 * where the table sits in page space and walks its rows and columns. It records in yOffset and
 * xOffset how far later content must be pushed so that a row or column straddling a page edge
 * starts on the next page. adjustToPage picks the shift for one page and tells the print UIs which
 * page rectangle to paint, and print applies that shift. addTable must be called first, because
 * the other steps use the table and the UIs it installs.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.view.docview.comp.table.PrintTableHeaderUI;
import com.priretec.courier.view.docview.comp.table.PrintTableUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TablePanel
		extends JPanel
		implements IBrokenToPage{
	
	private JTable tableView;

	private Vector xOffset = new Vector();
	private Vector yOffset = new Vector();
	private Point offset = new Point();
	private Point startPage = new Point();
	private Point location = new Point();
	/**
	 * A row or column at least this large is not pushed to the next page and is split instead; a
	 * nonpositive size from a PrintTable falls back to the imageable size.
	 */
	private Dimension maxSize = new Dimension(5000,5000);
	private Dimension intercell = new Dimension();
    private PrintTableUI tableUI;
    private PrintTableHeaderUI headerUI;
    private Dimension pageSize = new Dimension();
    /**
     * These hold the fractional part of the imageable size lost by the int casts, for example 0.7
     * for a width of 467.7; page edges include it so they do not drift over many pages.
     */
    double dx = 0d, dy = 0d;
    
	public TablePanel(){
		super(new BorderLayout());
	}

	public void addTable(JTable table){
		this.tableView = table;
		tableUI = new PrintTableUI();
		headerUI = new PrintTableHeaderUI();
        tableView.setUI(tableUI);
        tableView.getTableHeader().setUI(headerUI);
		tableView.getTableHeader().setBackground(Color.white);
		tableView.getTableHeader().setForeground(Color.black);
        tableView.setBackground(Color.white);
        tableView.setForeground(Color.black);
        super.setBackground(Color.white);
        super.setForeground(Color.black);
		super.add(tableView);
		super.add(tableView.getTableHeader(),BorderLayout.NORTH);
	}

	/**
	 * Raising each minimum to the preferred width stops the layout from shrinking columns below
	 * it.
	 */
	public void doLayout(){
		for(Enumeration e = tableView.getColumnModel().getColumns(); e.hasMoreElements();){
			TableColumn tc = (TableColumn)e.nextElement();
			tc.setMinWidth(tc.getPreferredWidth());
		}
		super.doLayout();
	}

    public void breakToPage(PageFormat pf){
    	if(tableView==null) return;
    	if(tableView instanceof PrintTable)
    		maxSize = new Dimension(((PrintTable)tableView).getMaxSize());
    	if(maxSize.width<=0)
    		maxSize.width = (int)pf.getImageableWidth();
    	if(maxSize.height<=0)
    		maxSize.height = (int)pf.getImageableHeight();
    	pageSize.width = (int)pf.getImageableWidth(); 
    	pageSize.height = (int)pf.getImageableHeight();
    	dx = pf.getImageableWidth() - pageSize.width;
    	dy = pf.getImageableHeight() - pageSize.height;
    	location = getAbsoluteOffset();
    	tableUI.setLocation(location);
    	headerUI.setLocation(location);
    	// Index of the page holding the table's top-left corner, by truncating division.
    	startPage.x = (int)(location.x / pf.getImageableWidth());
    	startPage.y = (int)(location.y / pf.getImageableHeight());
   		breakLines(location.y, (int)pf.getImageableHeight());
   		breakColumns(location.x, (int)pf.getImageableWidth());
    }
    
    public void adjustToPage(Point page){
		int x = 0;
		int y = 0;
		// Only a page index past startPage that falls inside the list uses a stored shift, so the
		// starting page and pages beyond the list get none.
		if(xOffset.size() > page.x-startPage.x && page.x-startPage.x > 0)
    		x = ((Integer)xOffset.elementAt(page.x-startPage.x)).intValue();  
		if(yOffset.size() > page.y-startPage.y && page.y-startPage.y > 0)
    		y = ((Integer)yOffset.elementAt(page.y-startPage.y)).intValue();  
    	offset.setLocation(x,y);
    	headerUI.setOffset(x,y);
    	tableUI.setOffset(x,y);

		// The painted area is this page's rectangle in whole-document coordinates, rounded up.
		x = (int)Math.ceil(page.x * (pageSize.width+dx)); 
		y = (int)Math.ceil(page.y * (pageSize.height+dy));
    	Rectangle paintPage = new Rectangle(x,y,pageSize.width,pageSize.height);
    	tableUI.setPaintPage(paintPage);
    	headerUI.setPaintPage(paintPage);
    }
	
	public void print(Graphics gr){
		gr.translate(offset.x,offset.y);
		Rectangle clip = gr.getClipBounds();
		Dimension size = getSize();
		// The clip is reduced to the smaller of the current clip and the panel size, then widened
		// by one pixel on each side.
		gr.setClip(clip.x-1,clip.y-1
			,(clip.width<size.width ? clip.width : size.width)+2
			,(clip.height<size.height ? clip.height : size.height)+2);		
		super.print(gr);
		gr.setClip(clip);
		gr.translate(-offset.x,-offset.y);
	}

	public Dimension getPreferredSize(){
		Dimension d = super.getPreferredSize();
		// The last entry is the total shift, added so the pushed rows and columns still fit.
		if(xOffset.size() > 0)
			d.width += ((Integer)xOffset.elementAt(xOffset.size()-1)).intValue();
		if(yOffset.size() > 0)
			d.height += ((Integer)yOffset.elementAt(yOffset.size()-1)).intValue();
		return d;
	}
	
    private Point getAbsoluteOffset(){
    	Component parent = tableView.getParent();
    	Point location = new Point();
    	// Sums the locations of every ancestor of the table, not counting the table's own
    	// location.
    	for(;parent!=null; parent = parent.getParent()){
    		Point loc = parent.getLocation();
    		location.translate(loc.x,loc.y);
    	}
    	return location;
    }

    private void breakLines(int y,int height){
    	yOffset.removeAllElements();
    	// np is the number of pages up to the end of the one holding y, so pageEnd is the first
    	// page edge below y.
    	int np = y / height + 1;
    	int pageEnd = (int)(np * (height + dy));
    	int offset = 0; 	
    	int h = 0;
		for(int i=0; i<tableView.getRowCount();){
    		int rowH = getRowHeight(i); 
    		int pos = offset + y + rowH + h;
    		int d = pos - pageEnd; 
    		// Worked case: y 0, height 100, row heights 30, 40 and 40. The third row reaches 110,
    		// so d is 10; offset 0 is recorded and offset grows by 40 - 10 + 1 = 31. Retried
    		// against the edge at 200, that row now starts at 101.
    		if(d >= 0){
    			// When the first row, which includes the header, crosses the edge, the part that
    			// fits is recorded and nothing is shifted.
    			if(d > 0 && i==0)
    				yOffset.add(new Integer(rowH-d));
    			else{
	    			yOffset.add(new Integer(offset));
	    			if(rowH < maxSize.height)
	    				offset += rowH - d + 1;
    			}
       			np++;
       			pageEnd = (int)(np * (height + dy));
    			// Only an exact fit moves on to the next row; otherwise the same row is tested
    			// again against the next page edge.
    			if(d==0){
       				i++;
       				h += rowH;
    			}
    		}
    		else{
	    		i++;
	    		h += rowH;
    		}
    	}
   		// The final entry is the total shift, which getPreferredSize reads.
   		yOffset.add(new Integer(offset));
    }
    
    /**
     * Same walk as breakLines, but over columns, with no extra pixel and no special case for the
     * first column.
     */
    private void breakColumns(int x,int width){
    	xOffset.removeAllElements();
    	int np = x / width + 1;
    	int pageEnd = (int)(np * (width + dx));
    	int offset = 0; 	
    	int w = 0;
		for(int i=0; i<tableView.getColumnCount();){
    		int colW = getColumnWidth(i); 
    		int pos = offset + x + colW + w;
    		int d = pos - pageEnd; 
    		if(d >= 0){
    			xOffset.add(new Integer(offset));
       			np++;
       			pageEnd = (int)(np * (width + dx));
       			if(colW < maxSize.width)
       				offset += colW - d;
    			if(d==0){
    				i++;
    				w += colW;
    			}
    		}
    		else{
	    		i++;
	    		w += colW;
    		}
    	}
    	xOffset.add(new Integer(offset));
    }

    private int getRowHeight(int lineIndex){
    	// intercell is never changed in this class, so it adds nothing; row 0 also includes the
    	// header height, because the header sits above it.
    	int h = tableView.getRowHeight(lineIndex) + intercell.height;
    	if(lineIndex==0) 
    		h += tableView.getTableHeader().getPreferredSize().height + intercell.height;
    	return h;
    }

    private int getColumnWidth(int colIndex){
    	int w = tableView.getColumnModel().getColumn(colIndex).getWidth() + intercell.width; 
    	if(colIndex==0)
    		w += intercell.width;
    	return w;
    }
	
}
