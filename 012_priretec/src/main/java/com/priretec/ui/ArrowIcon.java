/*
 * Icon that paints a filled triangle pointing left, right, up or down in one colour, its size
 * derived from a single length.
 */
package com.priretec.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public  class ArrowIcon implements Icon, SwingConstants
  {
    private  int width;
    private  int height;
    private  Color color;
    /**
     * Triangle vertices relative to the icon's top-left corner, fixed by the constructor.
     */
    private  int[] xPoints=new int[3];
    private  int[] yPoints=new int[3];

    public ArrowIcon( int direction )
    {
      this( direction, Color.black );
    }

    public ArrowIcon( int direction, Color c )
    {
      // Default size is 18.
      this( direction, 18, c );
    }

    public ArrowIcon( int direction, int size )
    {
      this( direction, size, Color.black );
    }

    /**
     * The side along the arrow's direction is size/2 with integer division, and the other side is
     * size. E.g. LEFT with size 18 gives a 9 by 18 icon with points (9,0), (9,18), (0,9). Any
     * direction other than LEFT, RIGHT or NORTH, including SOUTH and unknown values, yields a
     * downward arrow.
     */
    public ArrowIcon( int direction, int size, Color c )
    {
      color = c;
      if( direction == SwingConstants.LEFT ) {
        width = size / 2;
        height = size;
        xPoints[0] = size / 2;
        yPoints[0] = 0;
        xPoints[1] = size / 2;
        yPoints[1] = size;
        xPoints[2] = 0;
        yPoints[2] = size / 2;
      }
      else if( direction == SwingConstants.RIGHT ) {
        width = size / 2;
        height = size;
        xPoints[0] = 0;
        yPoints[0] = 0;
        xPoints[1] = 0;
        yPoints[1] = size;
        xPoints[2] = size / 2;
        yPoints[2] = size / 2;
      }
      else if( direction == SwingConstants.NORTH ) {
        width = size;
        height = size / 2;
        xPoints[0] = size / 2;
        yPoints[0] = 0;
        xPoints[1] = 0;
        yPoints[1] = size / 2;
        xPoints[2] = size;
        yPoints[2] = size / 2;
      }
      else {
        // default to south
        width = size;
        height = size / 2;
        xPoints[0] = 0;
        yPoints[0] = 0;
        xPoints[1] = size / 2;
        yPoints[1] = size / 2;
        xPoints[2] = size;
        yPoints[2] = 0;
      }
    }

    public int getIconHeight()
    {
      return height;
    }

    public int getIconWidth()
    {
      return width;
    }

    public void paintIcon( Component c, Graphics g, int iconX, int iconY )
    {

      // Offsets copies of the vertices, so the stored points stay relative and the icon can be
      // painted at any position. The colour is set on g and not restored afterwards.
      int len = xPoints.length;
      int[] x = new int[len];
      int[] y = new int[len];
      for( int i = 0; i < len; i++ ) {
        x[i] = xPoints[i] + iconX;
        y[i] = yPoints[i] + iconY;
      }
      g.setColor( color );
      g.fillPolygon( x, y, len );
    }
  }
