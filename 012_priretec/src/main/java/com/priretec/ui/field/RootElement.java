/*
 * Adapts a single ChainElement as the one-element root of a Document. When the wrapped element is
 * a MapElement, editing and text calls go to it. For other elements, edits report nothing done and
 * text is produced by rendering the element with append and cutting out the requested range.
 * setElement can swap the wrapped element, with null restoring the default given at construction.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

public class RootElement extends ChainElement{
    private ChainElement element;
    /**
     * Fallback for setElement(null); it stays null after the ChainElement constructor, so there
     * setElement(null) leaves element null.
     */
    private ChainElement defElement;
    
    public RootElement(Document doc, ChainElement[] map){
        super(doc);
        element = new MapElement(doc, map);
        defElement = element;
    }
    
    public RootElement(MapElement e){
        super(e.getDocument());
        element = e;
        defElement = element;
    }
    public RootElement(Document doc, ChainElement e){
        super(doc);
        element = e;
        defElement = null;
    }
    
    public void setDefault(MapElement map){
        defElement = map;
    }
    
    protected void setElement(ChainElement e){
        if (e != null) element = e;
        else
            element = defElement;
    }
    

	public String getName(){ return "RootElement"; }
	/**
	 * The root reports itself as its only child and as a leaf, so callers never descend below it.
	 */
	public int getElementIndex(int offset){ return 0; }
	public int getElementCount(){ return 1; }
	public Element getElement(int i){ return this; }
	public boolean isLeaf(){ return true; }
	public int getLenght(){ 
        
        if (element instanceof ChainElement)
            return element.getLenght();
        
        return element.getEndOffset() - element.getStartOffset();
    }
    public ElementPosition getPosition(int offset){
        return new ElementPosition(0, element, element.getLenght());
    }
    
    
    /**
     * A wrapped element that is not a MapElement accepts nothing: 0 comes back and nothing
     * changes.
     */
    public int insert(int where, char c) throws BadLocationException{
        if (element instanceof MapElement)
            return ((MapElement)element).insert(where, c);
        
        return 0;
    }
    public int remove(int from, int len) throws BadLocationException{
        if (element instanceof MapElement)
            return ((MapElement)element).remove(from, len);

        return 0;
    }
    public UndoableEdit remove(ElementPosition start, ElementPosition end)
        throws BadLocationException{
            
        if (element instanceof MapElement)
            return ((MapElement)element).remove(start, end);
        
        return null;
    }
    public UndoableEdit insert(ElementPosition where, String str)
        throws BadLocationException{
        
        if (element instanceof MapElement)
            return ((MapElement)element).insert(where, str);
        
        return null;
    }

    public String getText(int offset, int len)
        throws BadLocationException{
        
        if (element instanceof MapElement) return ((MapElement)element).getText(offset, len);

   
        try{
            StringBuffer sb = new StringBuffer();
            element.append(sb);

            // The rendered text is clamped: "12.5" with offset 1 and len 10 gives "2.5", and an
            // offset at or past the end gives "".
            int size = Math.min(sb.length(), offset + len);
            String ss = offset < size ? 
                sb.toString().substring(offset, size) : "";
            
            return ss;
        }catch(Exception ex){
            // Any failure while rendering or cutting, such as a negative offset, is reported as a
            // BadLocationException at offset.
            throw new BadLocationException(ex.getMessage(), offset);
        }
    }
    
	public void getText(int offset, int len, Segment s)
        throws BadLocationException{
        
        if (element instanceof MapElement)
            ((MapElement)element).getText(offset, len, s);
        else{
            try{
                StringBuffer sb = new StringBuffer();
                element.append(sb);
                String str = sb.toString();
                int l = str.length();
                s.array = str.toCharArray();
                // The segment shares the whole rendered array. offset is clamped to the length
                // and count to the characters left after offset. Example: "12.5" with offset 2 and len 5
                // gives offset 2 and count 2.
                s.offset = Math.min(offset, l);
                s.count = Math.min(len, l - s.offset);
            }catch(Exception ex){
                throw new BadLocationException(ex.getMessage(), offset);
            }
        }
    }

    public String toString(){
        try{
            return getText(0, getLenght());
        }catch(Exception ex){
            // Prints the failure and falls back to an empty string.
            ex.printStackTrace();
            return "";
        }
    }    
    public void append(StringBuffer sb){
        element.append(sb);
    }

    public int getStartOffset(){
        return super.getStartOffset();
    }

    public int getEndOffset(){
        int i = super.getEndOffset();
        return i + 1;
    } 
}
