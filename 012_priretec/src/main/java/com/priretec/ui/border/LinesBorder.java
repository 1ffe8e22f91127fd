package com.priretec.ui.border;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * Border of solid lines of its own width on each side (top, left, bottom, right) in one colour.
 */
public class LinesBorder extends MatteBorder {

    private static final long serialVersionUID = 1L;

    public LinesBorder(int top, int left, int bottom, int right, Color color) {
        super(top, left, bottom, right, color);
    }
}
