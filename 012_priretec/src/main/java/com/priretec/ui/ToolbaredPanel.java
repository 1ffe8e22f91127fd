package com.priretec.ui;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Simple JPanel with toolbar.
 */
public class ToolbaredPanel extends JPanel implements IStateable {
	    private static final long serialVersionUID = 1407683277870866096L;
	    private JComponent content;
	    private AdvancedToolBar bar = null;

        /**
         * Constructor.
         * @param _content content component.
         */
        public ToolbaredPanel(JComponent _content) {
            // Defaults: toolbar on the east side, no scrolling.
            this(_content, BorderLayout.EAST, false);
        }

        /**
         * Constructor.
         * @param _content
         * @param withScroll scrolling peculiarity of content component
         *            (if true, reveals scrolling around component).
         */
        public ToolbaredPanel(JComponent _content, boolean withScroll) {
            this(_content, BorderLayout.EAST, withScroll);
        }

        /**
         * Constructor.
         * @param _content
         * @param whereTool toolbar position
         *            (BorderLayout.EAST/WEST/NORTH, default - EAST).
         * @param withScroll scrolling peculiarity of content component
         *            (if true, reveals scrolling around component).
         */
        public ToolbaredPanel(JComponent _content, Object whereTool,
                              boolean withScroll) {
            super(new BorderLayout());
            content = _content;
            // The content sits in CENTER either way; when scrolled, getContent still returns the
            // unwrapped component.
            if( withScroll )
                add(new AdvancedScrollPane(content), BorderLayout.CENTER);
            else
                add(content, BorderLayout.CENTER);
            // Identity comparison: only the WEST or EAST constants give a vertical bar; every
            // other value, NORTH included, gives a horizontal one.
            if (whereTool == BorderLayout.WEST
                    || whereTool == BorderLayout.EAST) {
                bar = new AdvancedToolBar(JToolBar.VERTICAL);
            } else {
                bar = new AdvancedToolBar(JToolBar.HORIZONTAL);
            }
            
            bar.setFloatable(false);
            
            // The bar is filled once, from the actions the content lists at construction time.
            if( content instanceof IReactionContent ){
                ((IReactionContent)content).getActionList().addToToolBar(bar);
            }

            // whereTool is also the layout constraint, so it must be a valid BorderLayout
            // position.
            add(bar, whereTool); // add toolbar
        }

        /**
         * Returns the toolbar.
         * @return toolbar
         */
        public AdvancedToolBar getToolBar() {
            return bar;
        }

        /**
         * Returns the content component.
         * @return content component
         */
        public JComponent getContent() {
            return content;
        }

        /**
         * State goes only to the content; the toolbar keeps none.
         */
        public void saveState(Properties prop, String part) {
            if (content instanceof IStateable)
                ((IStateable) content).saveState(prop, part);
        }

        public void restoreState(Properties prop, String part) {
            if (content instanceof IStateable)
                ((IStateable) content).restoreState(prop, part);
        }
}
