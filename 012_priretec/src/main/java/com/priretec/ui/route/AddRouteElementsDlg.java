/*
 * Shows an OK/Cancel dialog holding a filterable panel with two lists, labelled as available and
 * as selected items, and lets the caller read back the chosen items.
 */
package com.priretec.ui.route;

import com.priretec.ui.FilterAbleSubVectorPanel;
import com.priretec.ui.OKCancelDlg;

import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

/**
 * <!--  @stereotype [UI]  -->
 */
public class AddRouteElementsDlg<T> extends OKCancelDlg
{
    private static final long serialVersionUID = 3274048882991005442L;
    private FilterAbleSubVectorPanel<T> subPanel;
    public static final String DEFAULT_HELP_ID =
            "com.priretec.ui.route.AddRouteElementsDlg.helpID";

    public AddRouteElementsDlg(Window parent, String title,
                               List<T> avList, List<T> selList,
                               boolean showRightFilter, boolean showLeftFilter,
                               String helpID, HelpBroker HB)
    {
        super(parent, title, helpID, HB);
        init(parent, avList, selList, showRightFilter, showLeftFilter);
    }

    private void init(Window parent, List<T> avList, List<T> selList,
                      boolean showRightFilter, boolean showLeftFilter)
    {
        // The first list is shown as the available items and the second as the selected ones; the
        // two booleans decide which sides get a filter field.
        subPanel =
            new FilterAbleSubVectorPanel<T>("Доступные", "Выбранные", avList, selList, showRightFilter, showLeftFilter);
        getContentPane().add(subPanel, "Center");
        getContentPane().add(createButtonPanel(), "South");
        pack();
        // The dialog is packed first because centring on the parent uses the dialog's final size.
        setLocationRelativeTo(parent);
    }

     public List<T> getSelectedElements()
     {
        // Reads the panel's current selection on each call rather than a copy taken when the
        // dialog closed.
        return subPanel.getSelectedElements();
     }
}
