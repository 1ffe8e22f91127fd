/*
 * Implements the Swing Document interface over a MapElement built from an array of ChainElement
 * objects, with a single TextChainElement as the default. The map turns offsets into
 * ElementPosition objects and performs the edits. Each edit is then reported as a
 * DefaultDocumentEvent to registered DocumentListeners, and afterwards to UndoableEditListeners
 * when the map returned an UndoableEdit. Text and length queries go through a RootElement that is
 * created when first needed and wraps the same map, so setMap has to keep the two in step.
 * Document properties are not stored.
 */
package com.priretec.ui.field;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

public class GroupDocument
            implements Document
{

    public GroupDocument()
    {
        listenerList = new EventListenerList();
        // createDefaultMap is static and receives the document explicitly since it runs inside the
        // constructor; the resulting map holds one TextChainElement.
        model_map = new MapElement(this, createDefaultMap(this));
    }


    public GroupDocument(ChainElement element[])
    {
        listenerList = new EventListenerList();
        model_map = new MapElement(this, element);
    }

    public Element getElement(int pos)
    {
        return model_map.getElement(pos);
    }

    public void setMap(ChainElement element[])
    {
        model_map = new MapElement(this, element);
        // The root element may already exist and wrap the previous map; setDefault points it at
        // the new one, otherwise getText and getLength would keep reading the old chain.
        getRoot().setDefault(model_map);
    }

    public RootElement getRoot()
    {
        return (RootElement)getDefaultRootElement();
    }

    public int getLength()
    {
        return ((RootElement)getDefaultRootElement()).getLenght();
    }

    public void remove(int offs, int len)
        throws BadLocationException
    {
        // ef is the exclusive end offset. Both ends must resolve to positions in the map, and a
        // null position for either end is reported as BadLocationException carrying the offending
        // offset.
        int ef = offs + len;
        ElementPosition start = model_map.getPosition(offs);
        ElementPosition end = model_map.getPosition(ef);
        if(start == null) {
            throw new BadLocationException("Bad offset ", offs);
        }
        if(end == null) {
            throw new BadLocationException("Bad length ", offs + len);
        }
        // The map performs the removal. The event offset comes from the start position, and its
        // length from end.getLen(), read after model_map.remove has run.
        UndoableEdit u = model_map.remove(start, end);
        DefaultDocumentEvent e =
                new DefaultDocumentEvent(start.getOffset(), end.getLen(), javax.swing.event.DocumentEvent.EventType.REMOVE);
        if(u != null) {
            e.addEdit(u);
        }
        // The subclass hook runs before any listener sees the event. Document listeners are
        // notified before undo listeners, and undo listeners only when the map returned an edit.
        removeUpdate(e, null);
        e.end();
        fireRemoveUpdate(e);
        if(u != null) {
            fireUndoEdit(u, e);
        }
    }

    public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException
    {
        // Null or empty strings are ignored without firing any event.
        if(str != null && str.length() != 0)
            {
            ElementPosition start = model_map.getPosition(offs);
            UndoableEdit u = model_map.insert(start, str);
            DefaultDocumentEvent e = null;
            // As in remove, the event length is read from the position after model_map.insert has
            // run on it.
            e = new DefaultDocumentEvent(start.getOffset(), start.getLen(), javax.swing.event.DocumentEvent.EventType.INSERT);
            if(u != null) {
                e.addEdit(u);
            }
            insertUpdate(e, a);
            e.end();
            if(e.getType() == javax.swing.event.DocumentEvent.EventType.REMOVE) {
                fireRemoveUpdate(e);
            } else
            {
                fireInsertUpdate(e);
            }
            if(u != null) {
                fireUndoEdit(u, e);
            }
            return;
        }
    }

    public String toString()
    {
        try
            {
            // getText can throw BadLocationException; the marker string is returned instead, so
            // toString does not pass exceptions on to its caller.
            return getText();
        }
        catch(Exception e)
        {
            return "#?#";
        }
    }

    public String getText()
        throws BadLocationException
    {
        return getText(0, getLength());
    }

    public String getText(int offs, int len)
        throws BadLocationException
    {
        return getRoot().getText(offs, len);
    }

    public void getText(int offs, int len, Segment txt)
        throws BadLocationException
    {
        // A non-positive len leaves the segment untouched instead of delegating to the root.
        if(len > 0)
            getRoot().getText(offs, len, txt);
    }

    public Position getStartPosition()
    {
        return createPosition(0);
    }

    public Position getEndPosition()
    {
        return createPosition(getRoot().getLenght());
    }

    public Position createPosition(int offs)
    {
        // Positions come straight from the map's ElementPosition lookup and no
        // BadLocationException is thrown here; remove shows that the lookup can yield null for
        // offsets the map cannot place.
        return model_map.getPosition(offs);
    }

    public Element[] getRootElements()
    {
        Element el[] = new Element[1];
        el[0] = getDefaultRootElement();
        return el;
    }

    public Element getDefaultRootElement()
    {
        // The root is created on first use and wraps whatever map is current at that moment.
        if(root == null) {
            root = new RootElement(model_map);
        }
        return root;
    }

    public void render(Runnable r)
    {
        // Runs the task directly on the calling thread, without taking any read lock.
        r.run();
    }

    public void addDocumentListener(DocumentListener l)
    {
        listenerList.add(javax.swing.event.DocumentListener.class, l);
    }

    public void removeDocumentListener(DocumentListener l)
    {
        listenerList.remove(javax.swing.event.DocumentListener.class, l);
    }

    public void addUndoableEditListener(UndoableEditListener l)
    {
        listenerList.add(javax.swing.event.UndoableEditListener.class, l);
    }

    public void removeUndoableEditListener(UndoableEditListener l)
    {
        listenerList.remove(javax.swing.event.UndoableEditListener.class, l);
    }

    public Object getProperty(Object key)
    {
        // Properties are not kept: lookups always return null and putProperty discards its
        // arguments.
        return null;
    }

    public void putProperty(Object key, Object value)
    {
    }

    protected void fireRemoveUpdate(DocumentEvent e)
    {
        // getListeners returns a fresh array, so listeners added or removed during notification do
        // not change this loop.
        javax.swing.event.DocumentListener listeners[] = listenerList.getListeners(javax.swing.event.DocumentListener.class);
        javax.swing.event.DocumentListener array[] = listeners;
        int count = array.length;
        for(int i = 0; i < count; i++)
        {
            DocumentListener listener = array[i];
            listener.removeUpdate(e);
        }

    }

    protected void fireChangeUpdate(DocumentEvent e)
    {
        javax.swing.event.DocumentListener listeners[] = listenerList.getListeners(javax.swing.event.DocumentListener.class);
        javax.swing.event.DocumentListener array[] = listeners;
        int count = array.length;
        for(int i = 0; i < count; i++)
        {
            DocumentListener listener = array[i];
            listener.changedUpdate(e);
        }

    }

    protected void fireInsertUpdate(DocumentEvent e)
    {
        javax.swing.event.DocumentListener listeners[] = listenerList.getListeners(javax.swing.event.DocumentListener.class);
        javax.swing.event.DocumentListener array[] = listeners;
        int count = array.length;
        for(int i = 0; i < count; i++)
        {
            DocumentListener listener = array[i];
            listener.insertUpdate(e);
        }

    }

    protected void fireUndoEdit(UndoableEdit u, DocumentEvent ev)
    {
        UndoableEditEvent e = new UndoableEditEvent(this, u);
        javax.swing.event.UndoableEditListener listeners[] = listenerList.getListeners(javax.swing.event.UndoableEditListener.class);
        javax.swing.event.UndoableEditListener array[] = listeners;
        int count = array.length;
        for(int i = 0; i < count; i++)
        {
            UndoableEditListener listener = array[i];
            listener.undoableEditHappened(e);
        }

    }

    /**
     * Empty hooks, called before listeners hear of a removal or an insertion; subclasses can
     * override them to update their own state first.
     */
    protected void removeUpdate(DefaultDocumentEvent chng, AttributeSet attr)
    {
    }

    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr)
    {
    }

    private static final ChainElement[] createDefaultMap(GroupDocument doc)
    {
        ChainElement ce[] = new ChainElement[1];
        ce[0] = new TextChainElement(doc);
        return ce;
    }

    /**
     * Created lazily by getDefaultRootElement and read through getRoot.
     */
    protected RootElement root;
    private EventListenerList listenerList;
    private MapElement model_map;

    /**
     * Minimal event: addEdit and end do nothing and getChange returns null, so listeners receive
     * only the type, offset and length, with no element changes.
     */
    public class DefaultDocumentEvent
        implements DocumentEvent
    {

        public void addEdit(UndoableEdit undoableedit)
        {
        }

        public void end()
        {
        }

        public int getOffset()
        {
            return offset;
        }

        public int getLength()
        {
            return len;
        }

        public Document getDocument()
        {
            return GroupDocument.this;
        }

        public javax.swing.event.DocumentEvent.EventType getType()
        {
            return type;
        }

        public javax.swing.event.DocumentEvent.ElementChange getChange(Element element)
        {
            return null;
        }

        public String toString()
        {
            // Produces text such as INSERT5-->3 for an insertion at offset 5 of length 3.
            return (new StringBuilder()).append(printType()).append(offset).append("-->").append(len).toString();
        }

        private String printType()
        {
            if(type == javax.swing.event.DocumentEvent.EventType.REMOVE)
                return "REMOVE";
            if(type == javax.swing.event.DocumentEvent.EventType.INSERT)
                return "INSERT";
            else
                return "CHANGE";
        }

        private int offset;
        private int len;
        private javax.swing.event.DocumentEvent.EventType type;

        public DefaultDocumentEvent(int offs, int l, javax.swing.event.DocumentEvent.EventType tp)
        {
            offset = offs;
            len = l;
            type = tp;
        }
    }

}
