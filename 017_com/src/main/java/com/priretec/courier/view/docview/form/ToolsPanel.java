/*
 * A BorderLayout panel with a non-floating toolbar. Components added to it are routed by type:
 * buttons go into the toolbar, other toolbars go to an edge chosen by the constraint, scroll panes
 * go to the centre, and any other component is wrapped in FieldViewScrollPane in the centre. The
 * centre view is kept as content, and state saving, state restoring and action updates are passed
 * to it when it supports them.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.view.docview.form.field.FieldViewScrollPane;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ToolsPanel extends JPanel implements IStateable {
    private JToolBar toolBar = null;
    private Component content = null;
    
    public ToolsPanel() {
        // The constructor's add passes through addImpl, so the default toolbar is placed north
        // with horizontal orientation.
        super(new BorderLayout());
        add(createToolBar(), BorderLayout.NORTH);
    }
    public void setTollBarPosition(String newPos) {
        super.remove(toolBar);
        // Re-adding goes through addImpl, which resets orientation for the new side. "HIDDEN"
        // hides the toolbar and parks it east.
        add(toolBar, newPos);
    }
    private boolean isHiddenPosition(Object position) {
        return position != null && position.toString().equals("HIDDEN");
    }
    public void setLayout(LayoutManager lm) {
        // Other layouts are ignored, because addImpl relies on BorderLayout constraint strings.
        if(lm instanceof BorderLayout) {
            super.setLayout(lm);
        }
    }
    public void addButton(AbstractButton button) {
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The buttons are not focusable, so clicking one leaves keyboard focus where it was.
        button.setFocusable(false);
        toolBar.add(button);
    }
    public void saveState(Properties prop, String part) {
        if(content instanceof IStateable) {
            ((IStateable)content).saveState(prop, part);
        }
    }
    public void restoreState(Properties prop, String part) {
        if(content instanceof IStateable ) {
            ((IStateable)content).restoreState(prop, part);
        }
    }
    // Кнопки идут в панель инструментов, прочие компоненты становятся содержимым в центре
    protected void addImpl(Component c, Object constraints, int index) {
        if(c instanceof AbstractButton) {
            addButton((AbstractButton) c);
        } else if(c instanceof JToolBar) {
            boolean hidden = isHiddenPosition(constraints);
            c.setVisible(!hidden);
            if(hidden) {
                // A hidden toolbar still needs a valid BorderLayout position, so it is laid out
                // east while invisible.
                constraints = BorderLayout.EAST;
            }
            if(BorderLayout.WEST.equals(constraints) || BorderLayout.EAST.equals(constraints)) {
                ((JToolBar)c).setOrientation(SwingConstants.VERTICAL);
            } else {
                ((JToolBar)c).setOrientation(SwingConstants.HORIZONTAL);
            }
            // The index is ignored and the component is appended, because placement comes only
            // from the BorderLayout constraint.
            super.addImpl(c, constraints, -1);
        } else if(c instanceof JScrollPane) {
            super.addImpl(c, BorderLayout.CENTER, -1);
            content = ((JScrollPane)c).getViewport().getView();
        } else {
            super.addImpl(new FieldViewScrollPane(c), BorderLayout.CENTER, -1);
            // A later plain component also goes to the centre and replaces content, so only the
            // latest one receives state and actions.
            content = c;
        }
    }
    private JToolBar createToolBar() {
        toolBar = new AdvancedToolBar();
        toolBar.setFloatable(false);
        return toolBar;
    }
    public void updateContentActions(ActionList actionList) {
        if(content instanceof IActionsUse) {
            ((IActionsUse)content).setActions(actionList);
        }
    }
}
