/*
 * Composite element that keeps an ordered array of child chain elements and routes offset-based
 * edits and text reads to them. getPosition turns a document offset into a child index plus a
 * local offset, held in an ElementPosition that insert and remove use and then fill with the count
 * they handled. insert(ElementPosition, String) feeds characters one at a time into the current
 * child and moves to the next child when the current one refuses a character but allows passing.
 * Text comes from joining every child's append output and slicing the result.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

public class MapElement extends ChainElement {

	private Document document;
	/**
	 * Holds the caller's array itself, not a copy, so later changes to that array show up here.
	 */
	private ChainElement[] element;
	
	public MapElement(Document doc, ChainElement[] map) {
		super(doc);
		element = map;
		// The first child gets no left element; each later child is linked to the one just before
		// it.
		ChainElement prev = null;
		
		for(int i = 0; i < element.length; i++)
		{
			element[i].setParentElement(this);
			if(prev != null){
				element[i].setLeftElement(prev);
			}
			prev = element[i];
		}
	}
	
	@Override
	public String getName(){
		return "MapElement";
	}

	@Override
	public int getElementIndex(int offset) {
		// Offsets at or below zero map to the first child, and offsets past every child map to the
		// last one.
		if(offset <= 0)
			return 0;
		for(int i = 0; i < element.length; i++)
		{
			// Start is exclusive and end inclusive, so a boundary offset belongs to the left
			// child: with child 0 spanning 0..2 and child 1 spanning 2..5, offset 2 gives index 0.
			if(element[i].getStartOffset() < offset && element[i].getEndOffset() >= offset)
				return i;
		}
		return element.length - 1;
	}

	@Override
	public int getElementCount() {
		return element.length;
	}

	@Override
	public Element getElement(int i) {
		return element[i];
	}

	@Override
	public boolean isLeaf() {
		return false;
	}
	
	@Override
	public int getLenght() {
		// Reads element[0] and the last entry, so it needs at least one child.
		return element[element.length - 1].getEndOffset() - element[0].getStartOffset();
	}
	
	public ElementPosition getPosition(int offset) {
		for(int i = 0; i < element.length; i++)
		{
			if(element[i].getStartOffset() < offset && element[i].getEndOffset() >= offset) 
				return new ElementPosition(i, element[i], offset);
		}
		// Offset 0 fails the strict start test of a child that starts at 0, so it is handled here,
		// after the scan.
		if(offset == 0)
			return new ElementPosition(0, element[0], 0);
		// Any other unmatched offset is placed at the end of the last child, with its length as
		// the local offset.
		return new ElementPosition(element.length - 1, element[element.length - 1], element[element.length - 1].getLenght());
	}

	@Override
	public int insert(int where, char c) throws BadLocationException {
		ElementPosition start = getPosition(where);
		insert(start, ""+c);
		return start.getLen();
	}
	
	@Override
	public int remove(int from, int len) throws BadLocationException {
		ElementPosition start = getPosition(from);
		// The end position is found the same way, from the offset just past the removed range.
		ElementPosition end = getPosition(from + len);
		remove(start, end);
		return end.getLen();
	}

	public UndoableEdit remove(ElementPosition start, ElementPosition end) throws BadLocationException {
		int len = 0;
		// Children strictly between the two positions are removed whole, and their lengths are
		// summed.
		for(int i = start.getIndex() + 1; i < end.getIndex(); i++)
		{	
			len += element[i].remove();
		}
		
		// When both ends fall in one child, the start position's length is set to the span between
		// the two local offsets before it removes.
		if(start.getIndex() == end.getIndex())
			start.setLen(end.getLocalOffset() - start.getLocalOffset());
		len += start.remove();
		if(start.getIndex() != end.getIndex())
		{
			end.reverse();
			len += end.remove();
		}
		// The total is stored in end, and remove(int, int) returns it from there.
		end.setLen(len);
		return null;
	}

	public UndoableEdit insert(ElementPosition where, String str) throws BadLocationException {
		
		Segment s = new Segment(str.toCharArray(), 0, str.length());
		
		int len = 0;
		// With no position, insertion starts at the end of the last child.
		int i = element.length - 1;
		int loc = element[i].getLenght();
		
		if(where != null){
			i = where.getIndex();
			loc = where.getLocalOffset();
		}
		
		// If the child before the target is a back chain ring, insertion starts in that child
		// instead.
		if(i > 0 && element[i - 1].isBackChainRing())
			i--;
		
		// A child's insert returns the count it took, or -1 to refuse; on a refusal, mayBePass
		// either stops the loop (-1) or lets the next child start at local offset 0. Characters
		// are dropped once a child refuses both or the children run out.
		while(s.current() != Segment.DONE && i < element.length)
		{
			int inserted = element[i].insert(loc, s.current());
			if(inserted != -1){// try insert
				s.next();
				len += inserted;
				loc += inserted;
				continue;
			}else{// try pass
				int pass = element[i].mayBePass(loc, s.current());
				if(pass == -1) break;
				i++;
				loc = 0;
				len += pass;
			}
		}
		
		// The summed count goes back to the caller through where, and insert(int, char) returns
		// it.
		if(where != null)
			where.setLen(len);
		return null;
	}
	
	public void print(){
		for(int i = 0; i < element.length; i++)
		{
			System.out.println("\t" + element[i]);
		}
	}

	public String getText(int offset, int len) throws BadLocationException
	{
		Segment seg = createSegment(offset, len);
		return seg.toString();
	}
	 
	public void getText(int offset, int len, Segment s) throws BadLocationException 
	{
		Segment seg = createSegment(offset, len);
		
		// The caller's Segment is pointed at the newly built array, not filled in place.
		s.array = seg.array;
		s.offset = seg.offset;
		s.count = seg.count;
	}
	
	public Segment createSegment() throws BadLocationException
	{
		return createSegment(0, getLenght());
	}
	
	public Segment createSegment(int offset, int len) throws BadLocationException
	{
		int l = getLenght();
		// The offset may equal the length, and offset+len must not pass it: with a length of 5,
		// offset 3 and len 3 give 6 and throw.
		if (offset < 0 || offset > l) {
		    throw new BadLocationException("Bad offset ", offset);
		}
		
		if(offset + len > l )
		{
			throw new BadLocationException("Bad len ", offset + len);
		}
		
		StringBuffer str = new StringBuffer();
		
		for(int i = 0; i < element.length; i++)
		{
			element[i].append(str);
		}
		
		Segment seg = new Segment(str.toString().toCharArray(), offset, len);
		
		return seg;
	}
	
	@Override
	public void append(StringBuffer sb) {
		// Any exception from createSegment is caught and ignored, so sb gets nothing added.
		try	{		
			sb.append(createSegment());
		}catch(Exception e){
			
		}
		
	}
}
