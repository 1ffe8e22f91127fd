package com.priretec.parser;

/** Класс Lexem описывает лексему исходного файла.
 * <p>
 * Лексемой назовем минимальную семантически значимую единицу языка.
 */
public class Lexem {
	/**
	 * Type codes for the type field; Parser assigns exactly one per token.
	 */
	public final static int DELIMITER = 0;
	public final static int NUMBER = 1;
	public final static int STRING = 2;
	public final static int NAME = 3;

	/**
	 * For STRING tokens this is the text without quotes, with escapes already resolved.
	 */
	public String word; // содержимое лексемы
	public int type; // тип лексемы

	// конструктор
	public Lexem(String w, int t) { word=w; type=t; }
}
