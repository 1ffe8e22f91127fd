/*
 * Draws each message of the chat list as a read-only text pane holding the element's formatted
 * text. One renderer instance is reused for every cell. Each call resets text, orientation,
 * enabled state, font, colors and border on itself and then returns itself, so settings from the
 * previous cell do not carry over. Incoming messages are bold on a gray background with a shifted
 * foreground; outgoing ones are plain in the list's usual colors.
 */
package com.priretec.courier.sml;

import com.priretec.util.Msg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

final class JTextAreaBoxCellRenderer extends JTextPane
        implements ListCellRenderer {

    /**
     * Background of selected incoming messages.
     */
    private final Color GRAY = new Color(
            (Color.LIGHT_GRAY.getRGB() + Color.GRAY.getRGB()) / 2);

    public JTextAreaBoxCellRenderer() {
        super();
        // Opaque, so the backgrounds chosen in setDecore are actually painted.
        setOpaque(true);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createHorizontalStrut(0));
        setEditable(false);
    }

    /* (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // Any other value, including null, is logged at debug level and drawn as a new empty pane.
        if (!(value instanceof JTextAreaListElement)) {
            Msg.message(
                    Msg.DEBUG,
                    new StringBuffer()
                            .append(".getListCellRendererComponent: value = \'")
                            .append(value).append('\'').toString());

            return new JTextPane();
        }
        JTextAreaListElement listElement = ((JTextAreaListElement) value);

        setComponentOrientation(list.getComponentOrientation());

        boolean income = listElement.isIncome();
        setText(listElement.toString());

        setEnabled(list.isEnabled());

        setDecore(isSelected, list, income);

        // setDecore has already set the etched border, so the focus border replaces it only for
        // the focused cell.
        if (cellHasFocus) {
            setFocus(true);
        }

        return this;
    }

    /**
     * @param isSelected
     * @param list
     * @param income
     */
    private void setDecore(boolean isSelected, JList list,
            boolean income) {
        Font font = getFont();
        if (income) {
            setFont(font.deriveFont(Font.BOLD));
        } else {
            setFont(font.deriveFont(Font.PLAIN));
        }

        if (isSelected) {
            Color bg = UIManager.getColor("List.selectionBackground");
            Color fg = list.getSelectionForeground();
            if (income) {
                // Calls go to super.setBackground because the override below would turn a
                // ColorUIResource, which UIManager often returns, into null.
                super.setBackground(GRAY);
                setForeground(getShiftedColor(fg));
            } else {
                super.setBackground(bg);
                setForeground(fg);
            }
        } else {
            Color bg = UIManager.getColor("List.textBackground");
            Color fg = list.getForeground();
            if (income) {
                super.setBackground(Color.LIGHT_GRAY);
                setForeground(getShiftedColor(fg));
            } else {
                super.setBackground(bg);
                setForeground(fg);
            }
        }

        setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * @param color
     * @return the color with its RGB value shifted by 100
     */
    private static Color getShiftedColor(Color color) {
        // Adds 100 to the packed ARGB int, and the one-argument Color constructor drops alpha, so
        // mostly the blue byte rises: black 0xFF000000 becomes (0,0,100), while white 0xFFFFFFFF
        // (-1) wraps to 99, that is (0,0,99).
        return new Color(color.getRGB() + 100);
    }

    /**
     * @param hasFocus
     */
    private void setFocus(boolean hasFocus) {
        if (hasFocus) {
            setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
        } else {
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
    }

    public Dimension getPreferredSize() {
        Dimension minSize = new Dimension(7, 7);
        Dimension textSize = super.getPreferredSize();
        // Width is the text width plus 7, and height is at least 7: a 120x30 text gives 127x30.
        int height = (minSize.height < textSize.height) ? textSize.height : minSize.height;
        return new Dimension(minSize.width + textSize.width, height);
    }

    /**
     * @param color
     */
    public void setBackground(Color color) {
        // A null background makes the pane use its parent's, so look-and-feel defaults set through
        // this method are dropped.
        if (color instanceof ColorUIResource) {
            color = null;
        }
        super.setBackground(color);
    }

}
