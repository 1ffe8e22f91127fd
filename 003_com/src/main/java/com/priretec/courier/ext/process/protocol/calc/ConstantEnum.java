/*
 * Holds names shared by the rating score classes, which implement this interface so they can use
 * them without qualifying: table column names, score table names and scoring method labels.
 */
package com.priretec.courier.ext.process.protocol.calc;

/**
 * интерфейс ConstantEnum служит для хранения констант 
 */
public interface ConstantEnum {

	String COLUMN_LOT = "LOT";
	
	String COLUMN_CRWEIGHT = "CRWEIGHT";
	String COLUMN_INTERVAL_END = "INTERVAL_END";
	String COLUMN_INTERVAL_BEGIN = "INTERVAL_BEGIN";
	String COLUMN_CRSCORE = "CRSCORE";
	String COLUMN_OFFERVALUE = "OFFERVALUE";
	String COLUMN_CRMAXVALUE = "CRMAXVALUE";
	String COLUMN_CRMINVALUE = "CRMINVALUE";
	String COLUMN_SCOREMETHOD = "SCOREMETHOD";
	
	String COLUMN_CRNUMBER = "CRNUMBER";
	String COLUMN_MAINNUMBER = "MAINNUMBER";
	String COLUMN_SUBNUMBER = "SUBNUMBER";
	
	String COLUMN_CRVALUE = "CRVALUE";
	String COLUMN_BORDERVALUE = "BORDERVALUE";
	String COLUMN_BESTVALUE = "BESTVALUE";
	String COLUMN_BESTOFFER = "BESTOFFER";
	String COLUMN_CRITERIONVALUE = "CRITERIONVALUE";
	
	String TABLE_SCOREINTERVAL = "SCOREINTERVAL";
	String TABLE_SCORE = "SCORE";
	
	String TYPE_CRITERIA_MIN = "Минимальный";
	String TYPE_CRITERIA_MAX = "Максимальный";
	String TYPE_CRITERIA_INTERVAL = "Интервальный";
	
	/**
	 * The factory matches this as a suffix of the method label, while the three labels above must
	 * match exactly.
	 */
	String TYPE_CRITERIA_INTERPOLATION = "интерполяция";
	
}
