/*
 * Places up to six components in a two-row, three-column grid for the filter editor: slots 0 to 2
 * form the top row and slots 3 to 5 the bottom row. A component gets a slot through
 * addLayoutComponent, with an Integer index or one of the constr names, and keeps it until another
 * component is registered in that slot. The size queries and layoutContainer each recompute column
 * widths and row heights from preferred sizes, so nothing is cached between calls.
 */
package com.priretec.courier.filterui.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

public class FilterLayout implements LayoutManager2 {
	
	public static final int FALSE_OPERATION = 0;
	public static final int CMP_PANEL       = 1;
	public static final int TRUE_OPERATION  = 2;
	public static final int FALSE_PANEL     = 3;
	public static final int TRUE_PANEL      = 5;
	public static final int NULL_PANEL      = 4;
	
	/**
	 * Names are matched by position, so each name's index equals the constant for the same slot,
	 * for example "TruePanel" at 5.
	 */
	public static final String[] constr = new String[] {
	"FalseOperation",
	"CmpPanel",
	"TrueOperation",
	"FalsePanel",
	"NullPanel",
	"TruePanel"
	};
	
	Component[] components = new Component[6];

	public void addLayoutComponent(String name, Component comp) {
		for (int i=0; i<constr.length; i++) {
			if (name.equals(constr[i])) {
				addLayoutComponent(comp, new Integer(i));
				return;
			}
		}
		throw new IllegalArgumentException("cannot add to layout: bad constraint name");		
	}

	/**
	 * An Integer outside 0 to 5 fails on the array store. Container.add passes a null constraint
	 * when none is given, and a null leaves the slots untouched, so callers must register the
	 * index explicitly.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof Integer) {
			int i = ((Integer) constraints).intValue();
			components[i] = comp;
		}
		else if (constraints == null)       
		{		
		}
		else {
			throw new IllegalArgumentException("cannot add to layout: constraint must be a Integer");
		}
	}

	public void removeLayoutComponent(Component comp) {
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
	}

	public Dimension minimumLayoutSize(Container parent) {
		double[] size = countComponentSize();
		double w=10, h=10;
		w = size[0]+size[1]+size[2];
		// Height is 10 plus the top row plus the taller of the two outer bottom cells, e.g. 10 +
		// 20 + max(50, 30) = 80. Width is the plain sum of the three columns.
		h += size[3]+((size[4]>size[6])? size[4] : size[6]);
		return new Dimension((int) w, (int) h);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return minimumLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		double[] size = countComponentSize();
		int i=0;
		int y=0;
		int n = 0;
		for (int l=0; l<2; l++) {
			int x=0;
			for (int c=0; c<3; c++) {
				// Top-row cells all use size[3]. Bottom-row cells use size[4 + c], so the middle
				// bottom cell always gets size[5], which stays 10.
				if (l > 0) {
					n = c;
				} else {
					n = 0;
				}
				if (components[i] !=null)
					components[i].setBounds(x,y,(int) size[c],(int) size[3+l+n]);
				x += (int) size[c];
				i++;
			}
			y += (int) size[3+l];
		}
	}

	// size[0..2]: column widths, size[3]: top row height, size[4..6]: bottom row cell heights
	private double[] countComponentSize() {
		double[] size = new double[7];
		if (components[1] != null) {
			size[3] = components[1].getPreferredSize().getHeight();
			size[1] = components[1].getPreferredSize().getWidth();
		}
		if (components[2] != null) {
			double h = components[2].getPreferredSize().getHeight();
			if ( h > size[3]) size[3] = h;
		}
		if (components[0] != null) {
			double h = components[0].getPreferredSize().getHeight();
			if ( h > size[3]) size[3] = h;
		}
		size[6] = 10;
		size[5] = 10;
		size[4] = 10;
		if (components[3] != null) {
			size[0] = components[3].getPreferredSize().getWidth();
			double h = components[3].getPreferredSize().getHeight();
			if ( h > size[4]) size[4] = h;
		} else if (components[0] != null) {
			size[0] = components[0].getPreferredSize().getWidth();
		} else {
			size[0] = 10;
		}
		
		if (components[5] != null) {
			size[2] = components[5].getPreferredSize().getWidth();
			double h = components[5].getPreferredSize().getHeight();
			if ( h > size[6]) size[6] = h;
		} else if (components[2] != null) {
			size[2] = components[2].getPreferredSize().getWidth();
		} else {
			size[2] = 10;
		}
		return size;
	}

}
