/*
 * Wraps a Swing component so a document view can lay it out and paint it only when wanted. While
 * printable, bounds and painting go to the source component; otherwise the wrapper keeps its own
 * rectangle and paints nothing. Name and border always go to the source, whatever the printable
 * flag.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.courier.view.docview.form.IComponentView;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class PrintableComponent extends JComponent implements IComponentView
{
public PrintableComponent(JComponent src )
	{
	this( src, true );
	}

public PrintableComponent(JComponent src, boolean enable )
	{
	source = src;
	bounds = src.getBounds(); 
	printable = enable;
	}
	
public void setLayoutGraphics( Graphics g )
	{
	//do nothing
	}
public void setEditingEnabled(boolean enabled)
	{
	}

public void setHotKey(char c)
	{
	//do nothing
	}
	
public boolean isPrintable()
	{
	return printable;
	}
	
public void setPrintable(boolean enable)
	{
	printable = enable;
	}
	
public Rectangle getBounds() 
	{
	if (printable)
		return source.getBounds();
	return bounds;
	}
	
public void setBounds(int x, int y, int w, int h) 
	{
	// The stored rectangle is updated even while printable, so turning printing off later reports
	// the last bounds set here.
	bounds.setBounds( x, y, w, h );
	if (printable)
		source.setBounds( x, y, w, h );
	}
	
public void paint( Graphics gr )
	{
	if (printable)
		source.paint( gr );
	}

public JComponent getSource()
	{
	return source;
	}

public JComponent getComponent()
	{
	return this;
	}

public String getName()
	{
	return source.getName();
	}
public void setName(String name)
	{
	source.setName( name );
	}

public Border getBorder()
	{
	return source.getBorder();
	}

public void setBorder( Border border )
	{
	source.setBorder( border );
	}


JComponent source;
Rectangle  bounds;
boolean    printable = false;	
}
