/*
 * Month field that takes a number from 1 to 12, an English month name or a Russian genitive name.
 * It keeps one sub-element for each form and passes all editing and text output to the one that
 * inputType selects. The form is fixed by the first character typed at offset 0 that some
 * sub-element accepts; until then the field has length 0 and getMonth returns -1. getMonth and
 * setMonth convert between a name's list position and the calendar month through the index tables.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class MonthChainElement extends ChainElement {

	// English month list 
	private static int[] indexEN = {4,8,12,2,1,7,6,3,5,11,10,9};
	private static int[] offsetEN = {0,0,-1,-1,0,1,1,1,1,-1,-1,-1};
	/**
	 * Names are in alphabetical order, and indexEN gives each one's month number at the same
	 * position: position 0, april, maps to 4.
	 */
	private static String[] monthEN = {
		"april","august","december","february","january","july","june","march","may","november","october","september"
	};
	
	// Russian month index
	private static int[] indexRU = {8,4,12,7,6,3,5,11,10,9,2,1};
	
	// Russian month list, nominative
	private static int[] offsetRU = {0,0,-1,1,1,1,1,-1,-1,-1,-1,-1};
	private static String[] monthRU = {
		"август","апрель","декабрь","июль","июнь","март","май","ноябрь","октябрь","сентябрь","февраль","январь"
	};
	// Russian month list, genitive
	private static int[] offsetRUex = {0,0,-1,1,1,1,1,-1,-1,-1,-1,-1};
	/**
	 * indexRU gives the month number for each position in this list, so position 0 maps to 8.
	 */
	private static String[] monthRUex = {
		"августа","апреля","декабря","июля","июня","марта","мая","ноября","октября","сентября","февраля","января"
	};
	
	// Russian month names, genitive, in calendar order
	public static String[] monthRU_ = {
		"января","февраля","марта","апреля","мая","июня","июля","августа","сентября","октября","ноября","декабря"
	};
	
	private static String[] monthRUterm = {
		null,"ь","ь","ь","ь",null,"й","ь","ь","ь","ь","ь"
	};
		
	/**
	 * NU_TYPE, EN_TYPE and RU_TYPE equal the indices 0, 1 and 2 of the month array, and inputType
	 * selects the active sub-element directly by that value.
	 */
	private static final int NO_TYPE = -1;
	private static final int NU_TYPE = 0;
	private static final int EN_TYPE = 1;
	private static final int RU_TYPE = 2;
	private static final int RUE_TYPE = 3;
	
	private static final String DEFNAME = "MonthElement";
	
	private String name;
	private ChainElement[] month;;
	private int inputType;
	
	public MonthChainElement(Document doc) {
		super(doc);
		this.name = DEFNAME;
		this.month = new ChainElement[3];
		this.inputType = NO_TYPE;
		
		// Numeric form accepts values up to 12 and has its zero flag off.
		this.month[0] = new NumChainElement(doc, 12, false);
		this.month[1] = new ListChainElement(doc, monthEN, offsetEN);
		this.month[2] = new ListChainElement(doc, monthRUex, offsetRUex);
		((ListChainElement) this.month[2]).setTerminate(monthRUterm);
	}

	public int getMonth(){
		if(inputType == NO_TYPE)
			return -1;
		if(inputType == NU_TYPE)
			return ((NumChainElement) this.month[inputType]).getValue();
		
		int i = ((ListChainElement) this.month[inputType]).getIndex();
		// A negative list index means no name is selected, and it is returned unchanged.
		if(i < 0) 
			return i;
		
		
		if(inputType == EN_TYPE){
			return indexEN[i];
		}else {
			return indexRU[i];
		}
	}
	

	public void setMonth(int m){
		// A valid month picks numeric input only when no form is chosen yet; otherwise the current
		// form is kept, so with English input setMonth(5) selects may at position 8.
		if(m > 0 && m <= 12 && inputType == NO_TYPE)// set int type input 
			inputType = NU_TYPE;
		
		if(inputType == NU_TYPE)
		{
			((NumChainElement) this.month[inputType]).setValue(m);
		}else if(inputType == EN_TYPE) {
			setMonth((ListChainElement) this.month[inputType], indexEN, m);
		}else if(inputType == RU_TYPE || inputType == RUE_TYPE) {
			setMonth((ListChainElement) this.month[inputType], indexRU, m);
		}
	}
	
	/**
	 * Any position whose table entry equals m is selected; a value missing from the table leaves
	 * the list as it was.
	 */
	private void setMonth(ListChainElement month, int[] index, int m){
		for(int i = 0; i < index.length; i++)
		{
			if(index[i] == m)
				month.setIndex(i);
		}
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
		if(inputType != NO_TYPE)
			return month[inputType].getLenght();
		return 0;
	}
	
	@Override
	public int insert(int where, char c) throws BadLocationException {
		int res = -1;
		if(inputType != NO_TYPE)
			res = month[inputType].insert(where, c);
		
		// Only at offset 0 does a refused character try the other forms, in the order numeric,
		// English, Russian, skipping the current one; the first one that accepts it becomes
		// inputType.
		if(res == -1 && where == 0)
		{
			for(int i = 0; i < month.length; i++)
			{
				if(i == inputType)
					continue;
				res = month[i].insert(where, c);
				if(res != -1){
					inputType = i;
					break;
				}
			}
		}
		return res;

	}

	@Override
	public int mayBePass(int where, char c) {
		int res = -1;
		// With no form chosen, passing is always refused.
		if(inputType != NO_TYPE)
			res = month[inputType].mayBePass(where, c);

		return res;
	}

	@Override
	public int remove(ElementPosition pos) throws BadLocationException {
		int l = 0;
		if(inputType != NO_TYPE)
			l = month[inputType].remove(pos);
		return l;
	}

	@Override
	public int remove(int from, int len) throws BadLocationException {
		int l = 0;
		if(inputType != NO_TYPE)
			l = month[inputType].remove(from, len);
		return l;
	}

	@Override
	public void append(StringBuffer sb) {
		if(inputType != NO_TYPE)
			month[inputType].append(sb);
	}
}
