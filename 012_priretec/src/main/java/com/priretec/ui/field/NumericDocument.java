/*
 * Implements the Swing Document interface for a masked numeric field. A NumericProperty parsed
 * from the mask sets digit counts, separators and display mode. A NumericElement holds the sign,
 * integer, point and fraction parts and decides, one character at a time, what is accepted and how
 * far the insert point moves. insertString and remove call that element and then report the net
 * change to DocumentListeners. Text is read back through the lazily created RootElement, which
 * renders the element, while setMask and toFocus swap the property or display mode and then
 * refresh the text.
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

/**
* Документ с маской представления.
*/
public class NumericDocument implements Document{
    /**
     * Holds the entered value; setMask rebuilds its part map through setProperty, so this one
     * instance serves the document for its whole life.
     */
    private NumericElement numericElement;
	/**
	 * Wraps numericElement for the Element API and is only created on the first
	 * getDefaultRootElement call, so other methods reach it through that call.
	 */
	protected RootElement root;
	/**
	 * One list keeps both DocumentListeners and UndoableEditListeners, told apart by the class
	 * they are registered under.
	 */
	private EventListenerList listenerList = new EventListenerList();
    /**
     * Replaced, not changed in place, by setMask, which also hands the new instance to
     * numericElement.
     */
    private NumericProperty numProperty;
    
	public NumericDocument(){
        // Mask "24i" gives 24 integer digits with group length 24, so one group, no separators, no
        // fraction and no sign; getDocLen then returns 24.
        this("24i");
       
	}
    
    public NumericDocument(String mask){
        numProperty = new NumericProperty(mask);
        numericElement = new NumericElement(this, numProperty);
    }
    
    public int getDocLen(){
        // Upper bound on the visible characters, computed by the property from digits, separators,
        // point and sign.
        return numProperty.length();
    }
    
    /** Установка маски числа.
    */
    public void setMask(String mask, char grp, char ptr){
        // The current text is saved, cleared and re-inserted under the new mask, so characters the
        // new mask rejects are dropped. Failures at each step are ignored; if reading fails, text
        // stays null and the re-insert does nothing.
        String text = null;
        try{
            text = getText();
        }catch(Exception exg){};
        try{
            remove(0, getLength());
        }catch(Exception exr){}
        // The new property copies the separator and point from the old one; setGroup and setPoint
        // then override them only for non-zero grp and ptr.
        numProperty = new NumericProperty(mask, numProperty);
        numProperty.setGroup(grp);
        numProperty.setPoint(ptr);
        
        // Must come before the re-insert, because setProperty rebuilds the part map and a fresh
        // data array for the new lengths.
        numericElement.setProperty(numProperty);
        try{
            insertString(0, text, null);
        }catch(Exception exi){}
    }
    
    /** Установка режима представления.
    */
    public void toFocus(boolean focused){
        // Display mode is on while the field is unfocused; the CHANGE event over the whole length
        // makes views render the text again.
        numProperty.show(!focused);
        DefaultDocumentEvent e = new DefaultDocumentEvent(
            this, 0, getLength(), DocumentEvent.EventType.CHANGE);
        fireChangeUpdate(e);
    }
    
    /**
	* Длина числа с учетом пробелов разрядности.
    * @return int кличество символов документа.
	*/
	public int getLength() {
        return ((RootElement)getDefaultRootElement()).getLenght();
	}
	
	/**
    * Удаление частьи строки.
    * @param offset начальная позиция в документе с 0 с учетом пробелов.
    * @param len  количество удаляемых символов с учетом пробелов.
	* @throws BadLocationException если неправильные входящие параметры.
    */
    public void remove(int offset, int len) throws BadLocationException{
        DefaultDocumentEvent e = null;
        int docLen = getLength();
        // l is the count the elements report as removed, which can exceed len, and dl is the real
        // drop in document length.
        int l = numericElement.remove(offset, len);
        
        int dl = docLen - getLength();
        
		// dd is the overshoot beyond the requested len, never negative, and the REMOVE event is
		// shifted left by it. Example: if remove(3, 1) makes the elements report 2, dd is 1 and
		// the event covers offset 2 with length 2.
		int dd = l - len;
		dd = dd < 0 ? 0 : dd;
		
        int localLength = len;

		if (dl > localLength) localLength = dl;
		
        e = new DefaultDocumentEvent(
            this, offset - dd, l, DocumentEvent.EventType.REMOVE);
        removeUpdate(e, null);
        e.end();
        fireRemoveUpdate(e);

// localLength is the larger of len and dl, so this holds only when the length fell by less than
// len; the INSERT event for the difference goes to the insertUpdate hook only, not to listeners.
if (dl < localLength){
    
    e = new DefaultDocumentEvent(
        this, offset + 1, localLength - dl, DocumentEvent.EventType.INSERT);
    insertUpdate(e, null);
}
    }
    

	/** Вставка сроки в документ.
	* @param offset позиция вставки с учетом пробелов.
	* @param str добавляемая строка.
	* @throws BadLocationException если ошибка в позиции.
	*/
	public void insertString(int offset, String str, AttributeSet attr)
        throws BadLocationException{
        
        DefaultDocumentEvent e = null;
        
        // Null or empty input changes nothing and fires no event.
        if (str == null || str.length() == 0) return;
        
        int inserted = 0;
        
        int localOffset = offset;
        
        // Offsets past the end are clamped to the end.
        if (offset > getLength()) localOffset = getLength();
        
        
        int move = localOffset;
        
        int l = 0;

        // Each character is offered on its own. A negative result rejects it without stopping the
        // loop; otherwise the result is how far the insert point moves, including any parts passed
        // over.
        for(int i = 0; i < str.length(); i++){
            int res = numericElement.insert(move, str.charAt(i));
            
            if (res < 0) continue;
            
            inserted++;
            move += res;
            l += res;
        }
        // move now holds the total shift. Example: if both characters of "12" report 1 at offset
        // 0, move is 2 and an INSERT event at 0 with length 2 is fired.
        move -= localOffset;
        
		// When nothing moved at offset 0, the whole text is announced as changed instead of as an
		// insert.
		if (move < 0 || move == 0 && localOffset == 0){
            
            e = new DefaultDocumentEvent(
                this, 0, getLength(), DocumentEvent.EventType.CHANGE);
        
            fireChangeUpdate(e);
            return;
		}
		
        e = new DefaultDocumentEvent(
            this, localOffset, move, DocumentEvent.EventType.INSERT);
        
		insertUpdate(e, attr);
        e.end();
        fireInsertUpdate(e);
	}
	
    public String toString(){
        try{
            // Value text as built by NumericElement.toString; "#?#" stands in when building it
            // fails.
            return numericElement.toString();
        }catch(Exception e){
            return "#?#";
        }
    }
    
	public String getText() throws BadLocationException{
        return getText(0, getLength());
    }
    
	public String getText(int offset, int len)
        throws BadLocationException{

        String s = ((RootElement)getDefaultRootElement()).getText(offset, len);

        return s;
    }
	public void getText(int offset, int len, Segment s)
        throws BadLocationException{
        // A non-positive len leaves the segment untouched.
        if (len > 0) ((RootElement)getDefaultRootElement()).getText(offset, len, s);
    }
	public Position getStartPosition(){
        return createPosition(0);
    }
	public Position getEndPosition(){
        return createPosition(((RootElement)getDefaultRootElement()).getLenght());
    }
	public Position createPosition(int offs){
        // Positions come from the part chain and record which part holds offs.
        return  numericElement.getPosition(offs);
    }


	public Element[] getRootElements(){
        Element[] elements = new Element[1];
        elements[0] = getDefaultRootElement();
        
        return elements;
    }
	public Element getDefaultRootElement(){
        
        // The root is created lazily. It wraps numericElement, which is not a MapElement, so
        // RootElement only reads from it.
        if (root == null) root = new RootElement(this, numericElement);
        return root;
    }
    
    // Методы интерфейса Document
	public void render(Runnable r){
        // Runs r at once on the calling thread, with no locking.
        r.run();
    }

	public void addDocumentListener(DocumentListener l){
        listenerList.add(DocumentListener.class, l);
    }
    
    
	public void removeDocumentListener(DocumentListener l){
        listenerList.remove(DocumentListener.class, l);
    }

	public void addUndoableEditListener(UndoableEditListener l){
        listenerList.add(UndoableEditListener.class, l);
    }

	public void removeUndoableEditListener(UndoableEditListener l){
        listenerList.remove(UndoableEditListener.class, l);
    }
	/**
	 * Document properties are not stored; every key reads as null.
	 */
	public Object getProperty(Object key){ return null; }
	public void putProperty(Object key, Object val){}

	
    protected void fireRemoveUpdate(DocumentEvent e) {
        DocumentListener[] listeners =
            listenerList.getListeners(DocumentListener.class);
        
        for(DocumentListener listener : listeners){
            listener.removeUpdate(e);
        }
    }    

    protected void fireChangeUpdate(DocumentEvent e) {
        DocumentListener[] listeners =
            listenerList.getListeners(DocumentListener.class);
        
        for(DocumentListener listener : listeners){
            listener.changedUpdate(e);
        }
    }    
    protected void fireInsertUpdate(DocumentEvent e) {
        DocumentListener[] listeners =
            listenerList.getListeners(DocumentListener.class);
        
        for(DocumentListener listener : listeners){
            listener.insertUpdate(e);
        }
    }    
   
    protected void fireUndoEdit(UndoableEdit u, DocumentEvent ev){
        // Wraps u in one event and hands that event to each registered undo listener.
        UndoableEditEvent e = new UndoableEditEvent(this, u);
        
        UndoableEditListener[] listeners =
            listenerList.getListeners(UndoableEditListener.class);
        
        for(UndoableEditListener listener : listeners){
            listener.undoableEditHappened(e);
        }
        
    }
    /**
     * Empty hooks called from remove and insertString; a subclass can override them to react to
     * the built event.
     */
    protected void removeUpdate(DefaultDocumentEvent chng, AttributeSet attr){}
    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr){}
}
