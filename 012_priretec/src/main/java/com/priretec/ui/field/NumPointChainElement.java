/*
 * Decimal separator inside a numeric field that writes numProperty.pointChar() whenever its length
 * is 1. Its length is 1 when a point was typed and show() is false, when digits exist from index
 * getIntLen() onward in the shared CharArray, or when trailing zeros are shown. Typing . or ,
 * shifts that shared array so the digit at the cursor lines up with the integer length, and sets
 * input. getArrayIndex turns the cursor offset into an array index by walking the leaf elements
 * under the parent.
 */
package com.priretec.ui.field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class NumPointChainElement extends ChainElement {
	
	private static final String DEF_NAME = "NumPointChainElement";
	private static final String POINTS = ".,";
	
	private String name;

	private NumericProperty numProperty;
	private CharArray data;
	
	private boolean input;

	public NumPointChainElement(Document doc, CharArray data, NumericProperty np) {
		super(doc);
		this.data = data;
		this.numProperty = np;
		this.input = false;
		setName(DEF_NAME);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isInput() {
		return input;
	}

	@Override
	public void append(StringBuffer sb) {
		if(getLenght() > 0)
			sb.append(numProperty.pointChar());
	}

	@Override
	public int getRealLen() {
		return isInput() ? 1 : 0;
	}

	@Override
	public int getLenght() {
		return (input && !numProperty.show()) 
				|| data.lengthFrom(numProperty.getIntLen()) > 0 
				|| (numProperty.withEndsZero() && numProperty.show())
				? 1 : 0;
	}

	@Override
	public int mayBePass(int where, char c) {
		return (where < 0 || where >= getLenght()) ? 0 : -1;
	}

	@Override
	public int insert(int where, char c) throws BadLocationException {
		if(POINTS.indexOf(c) != -1){
			int i = getArrayIndex(where);
			// l is the gap between the cursor's index and the integer length: with getIntLen 5 and
			// index 3, data rolls right by 2 from 0, slots 0..1 are cleared and 1 is returned; a
			// negative gap rolls left from the end and returns 0.
			int l = (numProperty.getIntLen() - i);
			if(l >= 0){
				if(data.rollRight(0, l)){
					data.clear(0, l - 1);
					input = true;
					return 1;
				}
			} else {
				if(data.rollLeft(data.getEndOffset(), -l)){
					data.clear(data.getEndOffset() + l + 1, data.length());
					input = true;
					return 0;
				}
			}
		}
		return -1;
	}

	@Override
	public int remove(int from, int len) throws BadLocationException {
		if(len <= 0) return 0;
		
		int ret = 0;
		// Only a removal at offset 0 counts, as 1, and input is cleared only when no digits remain
		// past the integer part.
		if(from == 0){
			int l = data.lengthFrom(numProperty.getIntLen());
			if(l == 0)
				input = false;
			ret = 1;
		}
		
		return ret;
	}
	
	private int getArrayIndex(int where){
		List list = createElementList();
		int start = 0, len = where;
		ChainElement ce = null;
		int i = 0;
		// Subtracts each leaf's length from the offset until a leaf contains the rest; inside a
		// GroupChainElement the index is moved by the group length minus that element's length,
		// plus 1 unless it ends at the integer length.
		for(Iterator it = list.iterator(); it.hasNext(); i++){
			Element e = (Element) it.next();
			if(e instanceof ChainElement){
				ce = (ChainElement) e;
				start = ce.getStartOffset();
				if(len < ce.getLenght()){
					int r = start + len;
					if(ce instanceof GroupChainElement){
						r += numProperty.getGroupLen() - ce.getLenght();
						if(ce.getEndOffset() != numProperty.getIntLen())
							r++;
					}
					return r;
				} else {
					len -= ce.getLenght();
				}
			}
		}
		
		// An offset past all leaves maps to the last leaf's end, or stays as is if there are no
		// leaves.
		return ce != null ? ce.getEndOffset() : where;
	}
	
	private List createElementList() {
		ArrayList list = new ArrayList();
		return createElementList(list, getParentElement());
	}
	
	/**
	 * Depth-first, skipping null children; a null or leaf start yields the list unchanged.
	 */
	private List createElementList(List list, Element e) {
		if(e == null || e.isLeaf()){
			return list;
		} else {
			int n = e.getElementCount();
			for(int i = 0; i < n; i++){
				Element el = e.getElement(i);
				if(el != null){
					if(el.isLeaf()){
						list.add(el);
					} else {
						createElementList(list, el);
					}
				}
			}
			return list;
		}
		
	}
}
