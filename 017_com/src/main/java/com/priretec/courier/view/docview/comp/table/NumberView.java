/*
 * Draws a single-line field's text in masked form. The element's text is read from the document
 * and passed through NumberMask.format, with input mode on while the host has focus. That
 * formatted string drives preferred width, painting and caret geometry. Model offsets and
 * formatted columns are paired by walking both strings together and matching equal characters in
 * order, so separators, signs and padding can appear on screen without being in the model. Every
 * document change triggers a new layout request and a host repaint.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.BoundedRangeModel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class NumberView extends FieldView {

    public NumberView(Element elem, NumberMask mi) {
        super(elem);
        mask = mi;
        beUpdate=true;
        withShow=false;
        // sel0 and sel1 are formatted-string columns of the selected span; both at zero means
        // nothing is drawn as selected.
        sel0=sel1=osel0=osel1=0;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {

        // The caret is one pixel wide and sits at the width of the formatted prefix. For model
        // "1234" shown as "1'234", offset 1 maps to column 2, so x advances by the width of "1'".
        Rectangle alloc = adjustAllocation(a).getBounds();

        // pos is mapped to its index in the formatted text before measuring.
        alloc.x += getFontMetrics().stringWidth(getFormatString().substring(0, toFormatIndex(pos)));

        alloc.width = 1;
        alloc.height = getFontMetrics().getHeight();
        return alloc;
    }

    /**
     * Index in the formatted text of the given document character, or its length past the end.
     */
    private int toFormatIndex(int pos) {
        // Matches model characters greedily against the formatted string. An offset past the model
        // text, or one whose character never matches, returns the formatted length.
        char[] src = getString().toCharArray();
        char[] dst = getFormatString().toCharArray();
        int isrc = 0;
        for (int idst = 0; idst < dst.length; idst++) {
            if (isrc < src.length && dst[idst] == src[isrc]) {
                if (isrc == pos) return idst;
                isrc++;
            }
        }
        return dst.length;
    }

    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
        bias[0] = Position.Bias.Forward;
        Rectangle alloc = adjustAllocation(a).getBounds();
        Element map = getElement();

        int x = (int) fx;
        /*
        * If we are to the left of the
        * allocated region, return the
        * beginning of the first child.
        */
        Pos pi = new Pos(map);
        // A point left of the text gives the element start, and a point right of it gives the end.
        if (x < alloc.x) {
            return pi.start;
        }

        /*
        * If we are to the right of the
        * allocated region, return the
        * end of the last child.
        */
        if (x > alloc.x + alloc.width) {
            return pi.end;
        }

        char[] src = getString().toCharArray();
        char[] dst = getFormatString().toCharArray();
        int isrc = 0;

        int cx = alloc.x;

        // Widths add up over every formatted character, separators included. The first model
        // character whose right edge reaches x is returned, and the element end is returned if x
        // is never reached.
        for (int idst = 0; isrc < src.length && idst < dst.length; idst++) {
            cx += getFontMetrics().charWidth(dst[idst]);
            if (dst[idst] == src[isrc]) {
                if (cx >= x) return isrc;
                isrc++;
            }
        }

        return pi.end;

    }

    public float getPreferredSpan(int axis) {
        switch (axis) {
            case View.X_AXIS:
                return getFontMetrics().stringWidth(getFormatString());

            case View.Y_AXIS:
                return getFontMetrics().getHeight();
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    protected void drawLine(int lineIndex, Graphics g, int x, int y) {

        JTextComponent host = getHost();
        // Colours are refreshed on each paint so changes to the enabled state and the selection
        // colour show without other hooks.
        unselected = host.isEnabled() ? host.getForeground() : host.getDisabledTextColor();
        selected = host.getSelectedTextColor();

        int sl0 = sel0;
        int sl1 = sel1;
        if (sl0 > sl1) {
            int i = sl0;
            sl0 = sl1;
            sl1 = i;
        }
        // move to the text baseline
        y += getFontMetrics().getAscent();

        // Three runs of the formatted text are drawn: before the selection, the selection and
        // after it. Each run is skipped when null.
        Segment[] s = new Segment[3];

        char[] formated = getFormatString().toCharArray();


        if (sl0 > 0)
            s[0] = getSegment(formated, 0, sl0);
        else
            s[0] = null;

        // With sl1 at 0 there is no selected run, and s[2] then covers the whole formatted string.
        if (sl1 > 0) {
            s[1] = getSegment(formated, sl0, sl1 - sl0);


        } else s[1] = null;


        s[2] = getSegment(formated, sl1, formated.length - sl1);

        if (s[0] != null) x = drawUnselectedText(g, x, y, s[0]);
        if (s[1] != null) x = drawSelectedText(g, x, y, s[1]);
        if (s[2] != null) x = drawUnselectedText(g, x, y, s[2]);
    }

    private Segment getSegment(char[] arr, int i, int len) {
        // Clamps the start to 0 and the count to the array length.
        return new Segment(arr, Math.max(i, 0), Math.min(len, arr.length) );
    }

    protected int drawSelectedText(Graphics g, int x, int y, Segment text) {
        g.setColor(selected);
        return Utilities.drawTabbedText(text, x, y, g, this, 0);
    }

    protected int drawUnselectedText(Graphics g, int x, int y, Segment text) {
        g.setColor(unselected);
        return Utilities.drawTabbedText(text, x, y, g, this, 0);
    }

    protected Shape adjustAllocation(Shape a) {
        if (a != null) {
            Rectangle bounds = a.getBounds();
            // Extra height is split above and below, and text narrower than the field is shifted
            // by the field's alignment. With bounds width 100, text width 40 and RIGHT alignment,
            // slop is 59, so x moves by 59 and width becomes 41.
            int vspan = (int) getPreferredSpan(View.Y_AXIS);
            int hspan = (int) getPreferredSpan(View.X_AXIS);
            int w = bounds.width;

            if (bounds.height != vspan) {
                int slop = bounds.height - vspan;
                bounds.y += slop / 2;
                bounds.height -= slop;
            }

            // horizontal adjustments
            Component c = getContainer();
            if (c instanceof JTextField) {
                JTextField field = (JTextField) c;
                BoundedRangeModel vis = field.getHorizontalVisibility();
                int max = Math.max(hspan, bounds.width);
                // Keeps the field's horizontal scroll model in step with the formatted width, so
                // scrolling follows the text as shown.
                vis.setMaximum(max);
                vis.setExtent(Math.min(max, bounds.width - 1));

                if (hspan < bounds.width) {
                    int slop = bounds.width - 1 - hspan;

                    int align = ((JTextField) c).getHorizontalAlignment();
                    switch (align) {
                        case SwingConstants.CENTER:
                            bounds.x += slop / 2;
                            bounds.width -= slop;
                            break;

                        case SwingConstants.RIGHT:
                            bounds.x += slop;
                            bounds.width -= slop;
                            break;
                        default:
                            break;
                    }
                } else {
                    // Text wider than the field is shifted left by the scroll position.
                    bounds.x -= vis.getValue();
                    bounds.width = hspan;
                }
            }
            return bounds;
        }
        return null;
    }


    /**
     * The offsets an element covers: its own for a leaf, otherwise from its first child's start to
     * its last child's end.
     */
    class Pos {
        public int start = 0;
        public int end=0;


        public Pos(Element e) {
            if (e.isLeaf()) {
                start = e.getStartOffset();
                end=e.getEndOffset();
            } else {
                start = e.getElement(0).getStartOffset();
                end =e.getElement(e.getElementCount()-1).getEndOffset();
            }
        }
    }

    private String getString() {
        String str = "";
        // Reads into the shared segment under the view's lock. An exception from getText is
        // swallowed and the segment's current content is used.
        synchronized (this) {
            Document doc = getDocument();
            Element map = getElement();
            Pos pi = new Pos(map);

            try {
                doc.getText(pi.start, pi.end - pi.start, segment);
            } catch (Exception eg) {}
            str = segment.toString();
        }
        return str;
    }

    private String getFormatString()  {
        String str = getString();
        synchronized(this) {
            // Input mode follows host focus, so a focused field shows what was typed and an
            // unfocused one shows the display format.
            str = mask.format(str, getHost().hasFocus());
        }
        return str;
    }

    private JTextComponent getHost() {
        return (JTextComponent) getContainer();
    }


    protected void updateDamage(DocumentEvent changes, Shape a, ViewFactory f) {
        // Any change may alter the formatted width, so layout is requested on both axes and the
        // whole host is repainted instead of only the damaged area.
        preferenceChanged(null, true, true);
        getHost().repaint();

    }

    private NumberMask mask = null;

    private Segment lineBuffer = new Segment();

    private Segment segment=new Segment();

    private char[] input;
    private char[] formated;

    private StringBuffer str = null;


    private int startSelect = -1;
    private int endSelect = -1;

    private int maxWidth = -1;
    private Color unselected;
    private Color selected;
    private FontMetrics metrics = null;

    private boolean beUpdate=true;
    private boolean withShow;

    /**
     * Selection bounds in formatted-string columns, read by drawLine.
     */
    int sel0;
    int sel1;
    int osel0;
    int osel1;

    private static int ip = 0;
}
