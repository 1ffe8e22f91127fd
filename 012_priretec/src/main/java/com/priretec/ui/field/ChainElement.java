/*
 * Models one leaf of a Swing text element chain whose position is derived from its left neighbours
 * rather than stored. Each element links only to the element before it, so the start offset is the
 * left neighbour's end offset, and the end offset adds this element's own length to it. Subclasses
 * supply the length and the text to append. The editing hooks here default to doing nothing,
 * returning -1 or 0.
 */
package com.priretec.ui.field;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * ChainElement
 */
public abstract class ChainElement implements Element {

    private Document doc;
    private Element parent;
    private AttributeSet attributes;

    /**
     * Left neighbour link; offsets are computed by walking this chain, so it has to end in null.
     */
    protected ChainElement previous;

    public ChainElement(Document doc) {
	this(doc, null);
    }

    public ChainElement(Document doc, Element parent) {
	this.doc = doc;
	this.parent = parent;
    }

    public void setLeftElement(ChainElement previous) {
	this.previous = previous;
    }

    public ChainElement getLeftElement() {
	return previous;
    }

    public Document getDocument() {
	return doc;
    }

    public Element getParentElement() {
	return parent;
    }

    public void setParentElement(Element parent) {
	this.parent = parent;
    }

    public String getName() {
	return "ChainElement";
    }

    public void setName(String name) {
    }

    public abstract void append(StringBuffer buf);
 
    public AttributeSet getAttributes() {
	return attributes;
    }
    
    public void setAttriutes(AttributeSet attrs) {
	this.attributes = attrs;
    }

    public int getStartOffset() {
	// With neighbours of length 3 then 2 on the left, the start offset is 5.
	return (previous == null)
	    ? 0
	    : previous.getEndOffset();
    }

    public int getEndOffset() {
	// Recurses leftward: with neighbours of length 3 and 2 and own length 4, this gives 3+2+4 = 9.
	return (previous == null)
	    ? getLenght()
	    : previous.getEndOffset() + getLenght();
    }

        //  this element has no children
    public int getElementIndex(int pos) {
	return -1;
    }

    public int getElementCount() {
	return 0;
    }

    public Element getElement(int index) {
	return null;
    }

    public boolean isLeaf() {
	return true;
    }

    public abstract int getLenght();

    public int getRealLen() {
	return getLenght();
    }

    /**
     * Delegates to remove(int, int), which by default removes nothing and returns 0.
     */
    public int remove() throws BadLocationException {
	return remove(0, getLenght());
    }

    public int mayBePass(int localOffset, char c) {
	// Returns 0 once the offset reaches this element's length and -1 before it; with length 2,
	// offset 2 gives 0 and offset 1 gives -1.
	return (localOffset >= getLenght()) ? 0 : -1;
    }

    public int insert(int localOffs, char c)
	throws BadLocationException
    {
	return -1;
    }

    public int remove(ElementPosition elemPosition)
	throws BadLocationException
    {
	return remove(elemPosition.getLocalOffset(), elemPosition.getLen());
    }

    public int remove(int localOffset, int lenght)
	throws BadLocationException
    {
	return 0;
    }

    public boolean isBackChainRing() {
	return false;
    }

    public String toString() {
	return getName() + " " + getStartOffset() + "-->" + getEndOffset() + " " + getLenght() + " " 
	    + "PREV:" +((previous == null) ? "no" : previous.getName());
    }

    /**
     * Sums getRealLen rather than getLenght, so subclasses that override getRealLen can report a
     * different total here than getStartOffset does.
     */
    protected int getPrevLen() {
	int len = 0;
	ChainElement ce = previous;
	while(ce != null) {
	    len += ce.getRealLen();
	    ce = ce.previous;
	}
	return len;
    }

} // end ChainElement
