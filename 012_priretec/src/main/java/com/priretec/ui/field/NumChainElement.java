/*
 * Fixed-width digit field with as many slots as maxVal has digits, for example 12 gives 2 slots
 * and 10000 gives 5. Digits sit left-aligned in data, with NULL marking unused slots, so the
 * length is the count before the first NULL. insert first drops the leading run of slots flagged
 * in mask, then tries to insert, then to overwrite, then, at offset 0, to start a fresh value, and
 * undoes any step whose value would pass maxVal. setValue and createMask set mask by comparing the
 * digits against a string; an accepted insert clears it.
 */
package com.priretec.ui.field;

import java.util.BitSet;

import javax.swing.text.Document;

public class NumChainElement extends ChainElement {

	private static final String DEFNAME = "NumElement";
	
	private static final char NULL = (char)0; 
	private String name = DEFNAME;
	private int maxLen, maxVal;
	private char[] data;
	private char[] tmp;
	/**
	 * When set, a value of 0 prints as 00 and zero digits are always accepted.
	 */
	private boolean zero;
	private BitSet mask;
	
	public NumChainElement(Document doc){
		this(doc, 10000);
	}
	
	public NumChainElement(Document doc, int max){
		this(doc, max, true);
	}
	
	public NumChainElement(Document doc, int max, boolean zeroed){
		super(doc);
		maxVal = max;
		String s =""+maxVal;
		maxLen = s.length();
		data = new char[maxLen];
		tmp = new char[maxLen];
		zero = zeroed;
		mask = new BitSet(maxLen);
		clearData();
	}

	@Override
	public void setName(String nm){
		name = nm;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getLenght() {
		int len = 0;
		for(int i = 0; i < data.length; i++)
		{
			if(data[i] != NULL) len++;
			else break;
		}
		
		return len;
	}
	
	@Override
	public int insert(int where, char c) {
		int l = -1; // mean insert  no pass!
		// The backup lets a refused fresh start restore the old digits.
		System.arraycopy(data, 0, tmp, 0, data.length);
		
		// squeeze data
		int firstFree = 0;
		// firstFree ends at the length of the leading run of flagged slots, and the loop below
		// shifts the digits left by that much.
		while(firstFree < data.length){
			if(mask.get(firstFree) == false)
				break;
			firstFree++;
		}
		
		for(int i = 0; i < data.length; i++)
		{
			if(firstFree < data.length)
				data[i] = data[firstFree];
			else
				data[i] = NULL;
			firstFree++;
		}
		
		l = getLenght();
		
		// A cursor past the digits but inside the width snaps to the end of the digits: with data
		// 1 and a width of 2, where 2 becomes 1.
		if (where > l && where <= maxLen)
			where = l;
		
		l = -1;
		
		if(isMyChar(c) && where < maxLen){
			// A 0 is refused while the value is 0 and zero is off, unless it is the first digit
			// typed into an empty field.
			if(c != '0' || getValue() != 0 || zero || (where == 0 && getLenght() == 0)){
				if(mayInsert(where, c)) 
					l = 1;
				else if(mayReplace(where, c))
					l = 1;
				else if(where == 0) {
					// With maxVal 12 and data 12, typing 5 at 0 cannot be inserted (no free slot)
					// and 52 is too large, so the field restarts as 5.
					if(Character.digit(c, 10) <= maxVal)
					{
						// start a new value
						clearData();
						mayInsert(where, c);
						l = 1;
					} else{
						// refuse save new value!
						System.arraycopy(tmp, 0, data, 0, data.length);
					} 
				}//target not found
			}
		}
		if(l > 0)
			createMask(data, data.length);
		
		return l;
	}

	@Override
	public int mayBePass(int where, char c) {
		boolean pass = false;
		int len = getLenght();
		// Any character is allowed to pass once the cursor is at or past the last digit, whatever
		// it is.
		if (where >= len){
			if(isMyChar(c)){
				pass = true;
			} else {
				pass = true;
			}
		}
		return pass ? 0 : -1;
	}

	@Override
	public int remove(int from, int len) {
		int l = 0;
		// An out-of-range request changes nothing and returns 0; otherwise the digits after the
		// range move left, the mask is cleared and len is returned.
		if(from < 0 || from > maxLen)
			return l;
		if(from + len > maxLen)
			return l;
		
		int source = from + len;
		for(int i = from; i < data.length; i++)
		{
			if(source < data.length)
				data[i] = data[source];
			else
				data[i] = NULL;
			source++;
		}
		
		for(int m = 0; m < data.length; m++)
		{
			mask.clear(m);
		}
		
		l = len;
		
		return l;
	}
	
	@Override
	public void append(StringBuffer sb) {
		if(getValue() == 0 && zero){
			sb.append("00");
		} else {
			for(int i = 0; i < data.length; i++){
				if(data[i] != NULL)
					sb.append(data[i]);
				else
					break; // stop buffer appending!
			}
		}
	}

	public int getValue() {
		int v = 0; 
		int d = 1;
		// Reads right to left, skipping NULL slots: 1,2 gives 12 and 7,NULL gives 7.
		for(int i = data.length - 1; i >= 0; i--)
		{
			if(data[i] != NULL){
				v += d * Character.digit(data[i], 10);
				d*=10;
			}
		}
		return v;
	}
	
	public void setValue(int v) {
		// Values above maxVal are ignored.
		if(v > maxVal)
			return;
		String s = "" + v;
		int len = getLenght();
		if(len >= s.length()){
			clearData();
		}else{
			createMask(s, len);
		}
		
		// For a string no longer than the width this is 0, so the digits are copied left-aligned:
		// with a width of 2, setValue(5) stores 5,NULL.
		int l = s.length() - data.length - 1;
		if(l < 0) l = 0;
		
		
		for(int i = 0; i < data.length; i++)
		{
			if(l < s.length())
				data[i] = s.charAt(l);
			else
				data[i] = NULL;
			l++;
		}
	}
	
	private void createMask(String s, int len){
		createMask(s.toCharArray(), len);
	}
	
	/**
	 * Aligns the last character of s with data[len-1] and walks back, clearing a bit where they
	 * match and setting it otherwise: with data 1 and s 12, both bits are set.
	 */
	private void createMask(char[] s, int len){
		int l = s.length - 1;
		int i = len - 1;
		for(; l >= 0; l--)
		{
			if(i >= 0 && data[i] == s[l])
				mask.clear(l);
			else 
				mask.set(l);
			i--;
		}
	}
	
	private void clearData() {
		for(int i = 0; i < data.length; i++)
		{
			data[i] = NULL;
			mask.clear(i);
		}
	}
	
	private boolean isMyChar(char c){
		return Character.isDigit(c);
	}
	
	private boolean mayInsert(int where, char c) {
		// Needs the last slot free; it shifts the digits right from where, writes c, and rolls
		// back if the value then exceeds maxVal.
		if(data[data.length - 1] == NULL && where <= maxLen){
			rollRight(where);
			data[where] = c;
			if(checkValue()){
				return true;
			} else {
				rollLeft(where);
			}
		}
		return false;
	}
	private boolean mayReplace(int where, char c) {
		if(where > maxLen)
			return false;
		// The old digit is kept so that a value over maxVal can be put back.
		char safe = data[where];
		data[where] = c;
		if(checkValue())
			return true;
		else{
			data[where] = safe;
		}
		return false;
	}
	
	private void rollLeft(int where){
		for(int i = where; i < data.length - 1; i++)
		{
			data[i] = data[i+1];
		}
		data[data.length - 1] = NULL;
	}
	
	private void rollRight(int where){
		for(int i = data.length - 1; i > where; i--)
		{
			data[i] = data[i - 1];
		}
	}
	
	private boolean checkValue() {
		boolean b = false;
		int v = -1;
		// Any exception is printed and counts as an invalid value.
		try{
			v = getValue();
			b = v <= maxVal;
		}catch(Exception ex){
			ex.printStackTrace(System.out);
		}
		return b;
	}
	
	
	private void print(){
		System.out.print(" [");
		char c = NULL;
		for(int i = 0; i < data.length; i++)
		{
			c = (data[i] == NULL) ? '-' : data[i];
			System.out.print(c);
		}
		System.out.print("] ");
		
		System.out.print(" <");
		for(int i = 0; i < data.length; i++)
		{
			System.out.print(mask.get(i)?"X":"-");
		}
		System.out.print("> ");
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(" <");
		
		char c = NULL;
		for(int i = 0; i < data.length; i++)
		{
			c = (data[i] == NULL) ? '-' : data[i];
			sb.append(c);
		}
		sb.append("> ");
		return sb.toString();
	}
	
}
