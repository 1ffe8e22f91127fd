/*
 * Shows the given entries as a read-only, sorted list in a dialog titled with the user name and
 * closed by a single button. The entries are drawn by a renderer with tab stops.
 */
package com.priretec.ui.route;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * <!--  @stereotype [UI]  -->
 */
public class ShowResultMessage  extends OKCancelDlg
{
    private static final String TITLE =
            "Пересечение маршрутов для ";
    private JList list;
    public static final String DEFAULT_HELP_ID = "com.priretec.ui.route.ShowResultMessage.helpID";

    public ShowResultMessage(Window parent, String userName, List errors, String helpID, HelpBroker HB)
    {
        super(parent, TITLE + userName, helpID, HB);
        init(errors);
    }

    @Deprecated
    public ShowResultMessage(Window parent, String userName, List errors)
    {
        // This older form uses DEFAULT_HELP_ID and no help broker.
        this(parent, userName, errors, DEFAULT_HELP_ID, null);
    }
    
    private void init(List errors)
    {
        // The window's close box does nothing, so the dialog closes only through its button.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(createMainPanel(errors), "Center");
        content.add(createButtonPanel(), "South");

        pack();
    }

    private JComponent createMainPanel(List errors)
    {
        // RouteListModel sorts the entries in natural order, so they must be mutually comparable.
        list = new JList(new RouteListModel(errors));
        TabListCellRenderer renderer = new TabListCellRenderer();
        renderer.setTabs(new int[]{50, 300, 300});
        list.setCellRenderer(renderer);
        return new JScrollPane(list);
    }

    protected JButton createCancelButton()
    {
        JButton b = new JButton("Закрыть");
        b.addActionListener(new CancelButtonListener());
        return b;
    }

    /**
     * Overrides the inherited panel so that only the close button appears.
     */
    protected JPanel createButtonPanel()
    {
        // Button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton b = createCancelButton();
        buttonPanel.add(b);
        // As the default button, the close button also responds to the Enter key.
        getRootPane().setDefaultButton(b);

        return buttonPanel;
    }
}
