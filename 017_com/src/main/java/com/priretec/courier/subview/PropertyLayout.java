/*
 * Lays out a container's children as a two-column form, treating components 0 and 1, 2 and 3, and
 * so on as label/editor rows stacked down from the top border inset. countWidth refreshes
 * per-column width maxima and summed row heights in shared arrays, and layoutContainer and both
 * size queries call it before reading them. Rows whose editor is hidden take no space.
 */
package com.priretec.courier.subview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class PropertyLayout implements LayoutManager
{
	/**
	 * Indices 0 and 1 hold the largest preferred label and editor widths, indices 2 and 3 the
	 * largest minimum label and editor widths.
	 */
	private int[] width = new int[4];
	/**
	 * Index 0 sums preferred row heights and index 1 sums minimum row heights; each row counts as
	 * tall as the taller of its two components.
	 */
	private int[] height = new int[2];

	public void removeLayoutComponent(Component comp)
	{
	}
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void layoutContainer(Container parent)
	{
		Component[] components = parent.getComponents();

		countWidth(components);

		Insets insets = new Insets(0, 0, 0, 0);
		if(parent instanceof JComponent)
        {
            Border border = ((JComponent) parent).getBorder();

            if(border != null)
            {
                insets = border.getBorderInsets(parent);
            }
        }

		int y = insets.top;
		int x = insets.left;
		int w1, w2;
		int w = parent.getWidth();

		// Column widths fall back step by step: preferred label with preferred editor, then
		// minimum label with preferred editor, then minimum label with the editor taking what is
		// left inside the insets. For example, preferred widths 120 and 200, minimum label 80,
		// insets 5 and width 250: both 320 and 280 exceed 250, so the label gets 80 and the editor
		// 250-80-10=160.
		if(width[0] + width[1] <= w)
		{
			w1 = width[0];
			w2 = width[1];
		}
		else if(width[2] + width[1] <= w)
		{
			w1 = width[2];
			w2 = width[1];
		}
		else
		{
			w1 = width[2];
			w2 = w - width[2] - insets.right - insets.left;
		}

		// When the parent is shorter than the total preferred height, every row drops to its
		// minimum height instead.
		boolean minHeight = parent.getHeight() < height[0];
		for(int i = 0; i < components.length; i += 2)
		{
			if(components[i + 1].isVisible())
			{
				int h;

				if(minHeight)
				{
					h = Math.max(components[i].getMinimumSize().height, components[i + 1].getMinimumSize().height);
				}
				else
				{
					h = Math.max(components[i].getPreferredSize().height, components[i + 1].getPreferredSize().height);
				}

				components[i].setBounds(x, y, w1, h);
				components[i + 1].setBounds(x + w1, y, w2, h);
				y += h;
			}
			else
			{
				// Hidden pairs are collapsed to zero bounds and y does not advance, so they leave
				// no gap.
				components[i].setBounds(0, 0, 0, 0);
				components[i + 1].setBounds(0, 0, 0, 0);
			}
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		countWidth(parent.getComponents());
		// Minimum and preferred sizes are computed the same way: minimum column widths and the
		// minimum height total, plus the border insets.
		return applyBorder(parent, new Dimension(width[2] + width[3], height[1]));
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		countWidth(parent.getComponents());
		return applyBorder(parent, new Dimension(width[2] + width[3], height[1]));
	}

	// Components come in label/editor pairs; a pair counts only if its editor is visible.
	private void countWidth(Component[] components)
	{
		height[0] = height[1] = 0;

		// components[i + 1] is read for every even i, so the container must hold complete pairs.
		for (int i = 0; i < components.length; i += 2)
		{
			if (components[i + 1].isVisible())
			{
				Dimension size = components[i].getPreferredSize();
				width[0] = Math.max(width[0], size.width);
				int h = size.height;
				size = components[i + 1].getPreferredSize();
				width[1] = Math.max(width[1], size.width);
				height[0] += Math.max(h, size.height);

				size = components[i].getMinimumSize();
				width[2] = Math.max(width[2], size.width);
				h = size.height;
				size = components[i + 1].getMinimumSize();
				width[3] = Math.max(width[3], size.width);
				height[1] += Math.max(h, size.height);
			}
		}
	}

	private static Dimension applyBorder(Container parent, Dimension size)
	{
        if(parent instanceof JComponent)
        {
            Border border = ((JComponent) parent).getBorder();

            if(border != null)
            {
                Insets insets = border.getBorderInsets(parent);
                size.width += insets.left + insets.right;
				size.height += insets.top + insets.bottom;
            }
        }

        return size;
	}
}
