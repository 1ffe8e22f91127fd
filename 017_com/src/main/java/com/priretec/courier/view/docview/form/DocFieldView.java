/*
 * Base class for a form input field that wraps one Swing component: name, border, style and
 * enabled state are all read from or written to that component. Concrete field classes are created
 * by name through reflection and supply getContent and setContent. A link action, once set, is
 * triggered with an EditPosition carrying the field name when Enter is pressed ("OnEdit") and when
 * the field gains or permanently loses focus. Field-change listeners are kept in an
 * EventListenerList and are notified through fireFieldViewChanged.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.view.docview.form.event.FieldViewEvent;
import com.priretec.courier.view.docview.form.event.FieldViewListener;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.ui.IHotFocusComponent;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditListener;

/**
 * Base view component for a document input field.
 */
public abstract class DocFieldView implements IDocFieldView{


    protected final static String FILTER_PATH =
        "com.priretec.courier.view.docview.comp.filters."; //$NON-NLS-1$
    /**
     * Prefix for the reflective class lookup in getFieldView.
     */
    private static String pkgname = DocFieldView.class.getPackage().getName();
    protected JComponent comp;
    protected ViewStyle style;

    /**
     * False by default, so setEditingEnabled leaves the component disabled and focus actions are
     * skipped until setEditable(true) is called.
     */
    private boolean editable;

    /**
     * A list of event listeners for this component.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Maps a type to a class name; for example, "Text" gives
     * "com.priretec.courier.view.docview.form.field.FieldViewText". An empty type, or any failure to
     * load or instantiate the class, gives null. A null type throws.
     */
    public static DocFieldView getFieldView(String type)
    {
            if(type.equals("")) return null; //$NON-NLS-1$

            String name = pkgname + ".field.FieldView" + type; //$NON-NLS-1$
            try
            {
                    return (DocFieldView)Class.forName(name).newInstance();
            }
            catch( Exception ex )
            {
                    return null;
            }
    }

    protected DocFieldView()
    {
    }

    public String getName()
    {
        return comp.getName();
    }

    public void setName(String name)
    {
        comp.setName(name);
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean _editable)
    {
        editable = _editable;
    }

    public void setHotKey(char c) {
        // Replaces comp with the scroll pane's inner view for good, so later calls for name,
        // border, style and enabled state act on the inner component.
        if (comp instanceof JScrollPane)
            comp = (JComponent)((JScrollPane)comp).getViewport().getView();

        if (comp != null && comp instanceof IHotFocusComponent)
            ((IHotFocusComponent)comp).setHotKey(c);
    }

    public void setArguments( ArgumentSet argumentset )
    {
    }

    public abstract String getContent();

    public abstract void setContent( String content );


    public void setEditingEnabled(boolean b) {
    	// The component is enabled only when the field is editable and editing is on.
    	comp.setEnabled( isEditable() && b );
    }

    public JComponent getComponent()
    {
        return comp;
    }

    public Border getBorder()
    {
        return comp.getBorder();
    }

    public void setBorder( Border b )
    {
        comp.setBorder(b);
    }

    public void setLayoutGraphics(Graphics g) {
    }


    public ViewStyle getStyle()
    {
        return style;
    }

    public void setStyle(ViewStyle s)
    {
        style = s;
        if( s != null )
            s.applyStyle(comp);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
    }

    /**
     * Each call registers another focus listener, so calling it twice makes focus events fire the
     * action twice; the Enter binding is replaced instead.
     */
    public void setLinkAction(Action action) {
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        comp.registerKeyboardAction(new FieldLinkAction(action), enter, JComponent.WHEN_FOCUSED);

        comp.addFocusListener(new FieldFocus(action));
    }

    public void addFieldViewListener(FieldViewListener l)
    {
        listenerList.add(FieldViewListener.class, l);
    }

    public void removeFieldViewListener(FieldViewListener l)
    {
        listenerList.remove(FieldViewListener.class, l);
    }


    public void fireFieldViewChanged()
    {
        fireFieldViewChanged(new FieldViewEvent(this));
    }

    public void fireFieldViewChanged(FieldViewEvent e)
    {
        Object[] listeners = listenerList.getListenerList();
        // The listener list stores pairs of class and listener, so the loop steps by two from the
        // end and notifies the most recently added listener first.
        for(int i = listeners.length - 2; i >= 0; i -= 2)
            if(listeners[i] == FieldViewListener.class)
                ((FieldViewListener)listeners[i + 1]).fieldViewChanged(e);

    }


    public class FieldFocus implements FocusListener
    {
        private Action action;

        public FieldFocus(Action a) {
            action = a;
        }

        public void focusGained(FocusEvent evt) {
            fireAction("FocusGain"); //$NON-NLS-1$
        }

        public void focusLost(FocusEvent evt) {
            // Only a permanent focus move to another component counts
            if (evt.getOppositeComponent() != null)
            {
                if (evt.isTemporary() == false)
                {
                    fireAction("FocusLost"); //$NON-NLS-1$
                }
            }
        }

        private void fireAction(String command) {
            // Non-editable fields send no focus actions, although the Enter action in
            // FieldLinkAction has no such check.
            if (!isEditable()) return;

            ActionEvent e =
                    new ActionEvent(new EditPosition(getName()), ActionEvent.ACTION_PERFORMED, command);
            action.actionPerformed(e);
        }

    }

    public class FieldLinkAction extends AbstractAction
    {
        private Action action;

        public FieldLinkAction(Action a) {
            action = a;
        }


        /**
         * Passes on the key event's modifiers and always fires the action, whether or not the
         * field is editable.
         */
        public void actionPerformed(ActionEvent evt)
        {
            ActionEvent e =
                    new ActionEvent(new EditPosition(getName()), ActionEvent.ACTION_PERFORMED, "OnEdit", evt.getModifiers()); //$NON-NLS-1$
            action.actionPerformed(e);
        }
    }

}
