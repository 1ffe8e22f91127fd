/*
 * Renders list entries such as check results. It picks a one-line label or a multi-line text area
 * by counting the lines of the value's text. CheckResult values get an error icon when critical
 * and an info icon otherwise; other values show text only. The label, the icon panel and the plain
 * text area are each built once, reused for every cell and recolored for selection on each call.
 * All of them share one empty 1-pixel border.
 */
package com.priretec.courier.proc.check;

import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CheckResultCellRenderer implements ListCellRenderer
{
    /**
     * The first constructor call creates this static border, and every instance then shares it.
     */
    protected static Border noFocusBorder;
    private static final String IMAGE_DIR = "com/priretec/courier/image/";
    private static final String EXT = ".gif";

    /**
     * Both icons are loaded once, when the class loads, from the image directory on the classpath.
     */
    private static ImageIcon info  = UITools.loadImageIcon( IMAGE_DIR + "info"  + EXT );
    private static ImageIcon error = UITools.loadImageIcon( IMAGE_DIR + "error" + EXT );

    private JLabel label;
    private JPanel panelWithIcon;
    private JLabel labelWithIcon;
    private JTextArea textAreaWithIcon;
    private JTextArea textAreaWithoutIcon;

    public CheckResultCellRenderer()
    {
        if( noFocusBorder==null )
            noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    }

    //-- interface ListCellRenderer
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Only text with exactly one non-empty line uses the label. For example, "a\n\nb" counts 2
        // lines and an empty string counts 0, so both go to the panel.
        if (isOneRow(value.toString()))
            return getLabel(list, value, isSelected);
        else
            return getPanel(list, value, isSelected);
    }

    private JLabel getLabel(JList list, Object value, boolean isSelected)
    {
        createLabel();

        changeColor(list, label, isSelected);

        // Only CheckResult values get an icon here.
        if (value instanceof CheckResult)
            label.setIcon(getIcon((CheckResult) value));
        else
            label.setIcon(null);

        label.setText(value.toString());

        return label;
    }

    private Icon getIcon(CheckResult result)
    {
        return (result.isCritical()) ? CheckResultCellRenderer.error : CheckResultCellRenderer.info;
    }

    /**
     * For a CheckResult, the icon panel is returned and both the panel and its text area are
     * recolored. For any other value, the bare text area is itself the returned component.
     */
    private JComponent getPanel(JList list, Object value, boolean isSelected)
    {
        JTextArea textArea;
        JComponent panel;
        if (value instanceof CheckResult)
        {
            createTextAreaWithIcon();

            labelWithIcon.setIcon(getIcon((CheckResult) value));

            textArea = textAreaWithIcon;
            panel = panelWithIcon;

            changeColor(list, panel, isSelected);
        }
        else
        {
            createTextAreaWithoutIcon();

            textArea = textAreaWithoutIcon;
            panel = textAreaWithoutIcon;
        }

        changeColor(list, textArea, isSelected);

        String text = value.toString();
        // The row count is set from the counted lines so the preferred height fits the text. Blank
        // lines are not counted, so "a\n\nb" gets 2 rows.
        textArea.setRows(getCountRow(text));
        textArea.setText(text);

        return panel;
    }

    private void createLabel()
    {
        if( label!=null )
            return;

        label= new JLabel();

        label.setOpaque(true);
        label.setBorder(CheckResultCellRenderer.noFocusBorder);
    }

    private void createTextAreaWithoutIcon()
    {
        if( textAreaWithoutIcon!=null )
            return;

        textAreaWithoutIcon = new JTextArea();

        textAreaWithoutIcon.setOpaque(true);
        textAreaWithoutIcon.setBorder(CheckResultCellRenderer.noFocusBorder);
    }

    private void createTextAreaWithIcon()
    {
        // This one check guards the panel, its label and its text area, because all three are
        // created together.
        if( panelWithIcon!=null )
            return;

        panelWithIcon= new JPanel( new BorderLayout(5, 0) );

        labelWithIcon= new JLabel();
        textAreaWithIcon = new JTextArea();

        panelWithIcon.add(labelWithIcon, BorderLayout.WEST);
        panelWithIcon.add(textAreaWithIcon, BorderLayout.CENTER);

        panelWithIcon.setOpaque(true);
        panelWithIcon.setBorder(CheckResultCellRenderer.noFocusBorder);
    }

    private void changeColor(JList list, JComponent component, boolean isSelected)
    {
        if (isSelected)
        {
            component.setBackground(list.getSelectionBackground());
            component.setForeground(list.getSelectionForeground());
        }
        else
        {
            component.setBackground(list.getBackground());
            component.setForeground(list.getForeground());
        }
    }

    private boolean isOneRow(String text)
    {
        int count = getCountRow(text);
        return (count == 1);
    }

    /**
     * \n and \r are both delimiters and empty tokens are skipped, so "\r\n" counts as a single
     * break and blank lines add nothing.
     */
    private int getCountRow(String text)
    {
        StringTokenizer st = new StringTokenizer(text, "\n\r");
        return st.countTokens();
    }
}
