/*
 * Abstract base for table views in a document form. A subclass builds the view component and its
 * table, and this class adds the columns and sets row height, style and border. setupView must run
 * before the style and border methods, because they act on the component it creates.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;
import com.priretec.ui.table.ExtendedTable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

public abstract class StyledTableView extends JComponent
implements IDocTableView, IStyledView{

    protected ViewStyle style;
    protected JComponent viewComponent;

    public void setHotKey(char c){
    }

    protected abstract JComponent createViewComponent(int size, boolean fixed);
    public abstract JTable getTable();
    public abstract TableModel getModel();

    public void enableGrid(boolean b){
    }

    public void setViewSize(Dimension size){
    }

    /**
     * Each template adds its column to the table. A positive height fixes the row height;
     * otherwise minHeight is used, and an extended table then sizes rows automatically with
     * minHeight as the floor.
     */
    public void setupView
    		(Vector views,int size,boolean fixed,int height,int minHeight){
    	viewComponent = createViewComponent(size,fixed);
    	JTable table = getTable();
    	for(Enumeration e = views.elements();e.hasMoreElements();){
    		ColumnViewTemplate ct = (ColumnViewTemplate)e.nextElement();
    		ct.addViewTo(table);
    	}
        table.setRowHeight(height>0 ? height : minHeight);
        if(table instanceof ExtendedTable){
            ((ExtendedTable)table).setRowResizible(true);
            ((ExtendedTable)table).setAutoRowHeight(height==0);
            ((ExtendedTable)table).getRowHeader().setMinRowHeight(minHeight);
        }
    }
    
	public ViewStyle getStyle(){
	  return style;
	}

	public void setStyle(ViewStyle newStyle){
		this.style = newStyle;
		// A null style is stored but nothing is applied.
		if(this.style!=null){
			this.style.applyStyle(this.getComponent());
		}		
	}
	
	public Border getBorder(){
	  return this.getComponent().getBorder();
	}

	public void setBorder(Border newBorder){
	  this.getComponent().setBorder(newBorder);
	}

	public JComponent getComponent(){
	  return this.viewComponent;
	}

	public void setLayoutGraphics(Graphics g){
	}

}
