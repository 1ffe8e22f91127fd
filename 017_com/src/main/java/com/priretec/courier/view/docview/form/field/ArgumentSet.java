/*
 * Holds the display and formatting settings of one form field: length, view and window sizes,
 * decimal and group separators, pattern, label or list source, masks and an icon. Setters change
 * one value and report it to PropertyChangeListeners under a named property. Subclasses copy a
 * positional vector of string defaults with createList, overwrite positions by the index constants
 * and hand it to fillData, which parses and assigns every field at once without firing events. The
 * single flag and the text, inMask and outMask fields are read through several accessors with
 * different meanings, so a setter for one meaning changes the others.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.ui.UITools;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

public abstract class ArgumentSet {

    // модификаторы данного набора аргументов
  public static final int GROUP		= 0;  // наименование (имя) группы полей
  public static final int ICON		= 1;  // имя иконки (если не пустое)
  public static final int LEN	  	= 2;  // длина поля
  public static final int VSIZE_Y	= 3;  // высота отображаемой части (строк)
  public static final int VSIZE_X	= 4;  // ширина отображаемой части (колонок)
  public static final int FLAG		= 5;  // доп. флаг
  public static final int SIZE_Y	= 6;  // высота окна или списка
  public static final int SIZE_X	= 7;  // ширина окна или списка
  public static final int FRACT_C	= 8;  // десятичный разделитель
  public static final int FRACT	= 9;  // длина дробной части
  public static final int PATTERN	= 10; // шаблон форматирования
  public static final int GR_LEN		= 11; // длина группы разрядов
  public static final int GR_C		= 12; // разделитель групп разрядов
  public static final int TEXT		= 13; // текст надписи, массив значений, список значений
  public static final int INMASK	= 14; // маска ввода
  public static final int OUTMASK	= 15; // маска вывода

  /**
   * Property names passed to firePropertyChange, so listeners can tell which value changed; the
   * trailing number is the matching index into the default vector.
   */
  public static final String GROUPNAME = "GroupName" ; // 0
  public static final String ICONNAME  = "IconName"  ; // 1
  public static final String FIELDLEN  = "FieldLen"  ; // 2
  public static final String VIEWSIZE  = "ViewSize"  ; // 3
  public static final String FLAGSET   = "FLAGSET"   ; // 5
  public static final String FIELDSIZE = "FieldSize" ; // 6
  public static final String FRACTLEN  = "FractLen"  ; // 9
  public static final String FRACTCHAR = "FractChar" ; // 8
  public static final String PATTERNSET= "Pattern"  ; // 10
  public static final String GROUPLEN  = "GroupLen"  ; // 11
  public static final String GROUPCHAR = "GroupChar" ; // 12
  public static final String TEXTLINE  = "Text"      ; // 13
  public static final String INPUT_MASK= "InMask"    ; // 14
  public static final String OUTPUT_MASK = "OutMask" ; // 15

  /**
   * Event names for the list setters, which keep the source in text and the columns in inMask and
   * outMask rather than in fields of their own.
   */
  public static final String LIST_SOURCE = "ListSrc";
  public static final String LIST_RETCOLUMN = "Column1";
  public static final String LIST_SHOWCOLUMN = "Column2";

  public static final String DEF_PATTERN = null;

  /**
   * Returned by getBool for a missing or empty flag, and stored as the string "true" at the FLAG
   * position of both default arrays.
   */
  private static final boolean DEF_BOOL  = true;

  //default values: имя, иконка, длина поля, отображаемый доп. размер,флаг, размер окна или списка,
  //десятичный разделитель, кол. разрядов для отображения дробной части,
  //шаблон,группы разрядов(длина), их разделитель, текст, маска ввода для БД, вывода для БД
  private static final String[] MONOLINE   =
    {"","",    "0","0","0",   DEF_BOOL+"","0",  "0",  ".","2",DEF_PATTERN,   "3"," ","",    "6i","6i",""};

  //default values: имя, иконка, длина поля, отображаемая высота, ширина,
  //                флаг, высота окна,      ширина окна, то же что и для моностроки
  private static final String[] MULTILINE  =
    {"","",    "0","0","0",   DEF_BOOL+"","0",  "0",  ".","2",DEF_PATTERN,   "3"," ","",    "6i","6i",""};

  /**
   * Created by the constructor; every setter uses it, so no setter may run before construction
   * finishes.
   */
  protected PropertyChangeSupport propertyChangeSupport;

  private String groupName=null;
  private String iconName =null;
  /**
   * fillData always replaces this, because the LEN entry is required there.
   */
  private int len=10;

  private Dimension viewSize = new Dimension(1,1);
  /**
   * One flag serves several readings: isPreFormatted, allowNegative and limitLen return it, and
   * isLinkedDictionary returns its inverse.
   */
  protected boolean flag=false;
  /**
   * Stays null until ArgumentSet(int), fillData or setSize assigns it.
   */
  private Dimension size =null;

  private char fractChar='.';
  private int fractLen=0;
  private String pattern=DEF_PATTERN;
  private int groupLen=3;
  private char groupChar=' ';

  /**
   * Shared by getText and getSource, so a list source and a label text overwrite each other.
   */
  private String text = null;

  private Icon icon=null;

  /**
   * Also read and written as the list return column (inMask) and show column (outMask).
   */
  protected String inMask;
  protected String outMask;


  public String getGroupName() { return groupName; }
  public void setGroupName( String name ) {
    String oldName = groupName;
    groupName = name;
    propertyChangeSupport.firePropertyChange( GROUPNAME, oldName, name );
  }

  public String getIconName(){ return iconName; }
  /**
   * createIcon stores the name and loads the icon; the event carries only the old and new names,
   * not the Icon.
   */
  public void setIcon(String name) {
    String oldName = iconName;
    createIcon(name);
    propertyChangeSupport.firePropertyChange( ICONNAME, oldName, name );
  }
  public Icon getIcon(){ return icon; }

  public int getLen() { return len; }
  public void setLen(int newLen) {
    int oldLen = len;
    len = newLen;
    propertyChangeSupport.firePropertyChange( FIELDLEN, oldLen, newLen );
  }

  public Dimension getViewSize() { return viewSize; }
  public void setViewSize(Dimension newSize) {
    Dimension oldSize = viewSize;
    viewSize = newSize;
    propertyChangeSupport.firePropertyChange( VIEWSIZE, oldSize, newSize );
  }

  public boolean isPreFormatted() { return flag; }

  public boolean allowNegative() { return flag; }
  public void setAllowNegative(boolean b) { setFlag(b); }
  /**
   * A trimmed "true" in any case clears the flag, so isLinkedDictionary then returns true; any
   * other text, such as "false", sets the flag and isLinkedDictionary returns false.
   */
  public void setListAsNoLinkedDict(String s){
	s = s.trim();
	if ("true".equalsIgnoreCase(s))
	  setFlag(false);
	else
	  setFlag(true);
  }

  public boolean isLinkedDictionary() {
	return !flag;
  }

  public boolean limitLen(){ return flag; }
  public void setLimited(boolean b) { setFlag(b); }

  /**
   * The flag-based setters all route here, so listeners see a single FLAGSET event whichever
   * meaning was set.
   */
  public void setFlag(boolean b) {//сообщаем наблюдателям об изменении флага
      boolean f = flag;
      flag = b;
      propertyChangeSupport.firePropertyChange( FLAGSET, f, b );
  }

  public Dimension getSize() { return size; }
  /**
   * A bare width becomes a Dimension of that width and height 1.
   */
  public void setSize(int w) { setSize(new Dimension(w,1)); }
  public void setSize(Dimension newSize) {
    Dimension oldSize = size;
	size = newSize;
    propertyChangeSupport.firePropertyChange( FIELDSIZE, oldSize, newSize );
  }

  public int fractionSize() { return fractLen; }
  public void setFractionSize(int newLen){
      int oldLen = fractLen;
      fractLen = newLen;
      propertyChangeSupport.firePropertyChange( FRACTLEN, oldLen, newLen );
  }

  public char fractionDivisor() { return fractChar; }
  public void setFractionDivisor(char newDiv){
      char oldDiv = fractChar;
      fractChar = newDiv;
      // The old and new chars are sent as one-character strings.
      propertyChangeSupport.firePropertyChange( FRACTCHAR, ""+oldDiv, ""+newDiv );
  }


  public String getPattern() { return pattern; }
  public void setPattern(String newPattern) {
      String oldPattern = pattern;
      pattern = newPattern;
      propertyChangeSupport.firePropertyChange( PATTERNSET, oldPattern, newPattern );
  }


  public int groupLen() { return groupLen; }
  public void setGroupLen(int newLen){
      int oldLen = groupLen;
      groupLen = newLen;
      propertyChangeSupport.firePropertyChange( GROUPLEN, oldLen, newLen );
  }

  public char groupDivisor() { return groupChar; }
  public void setGroupDivisor(char newDiv){
      char oldDiv = groupChar;
      groupChar = newDiv;
      propertyChangeSupport.firePropertyChange( GROUPCHAR, ""+oldDiv, ""+newDiv );
  }

  public String getText() { return text; }
  public void setText(String newText){
      String oldText = text;
      text = newText;
      propertyChangeSupport.firePropertyChange( TEXTLINE, oldText, text );
  }

  public String getMask(){return getMask(INPUT_MASK);}
  /**
   * Any type other than INPUT_MASK reads outMask.
   */
  public String getMask(String type) {
    if (type.equals(INPUT_MASK))
      return inMask;
    else
      return outMask;
  }

  public void setMask(String mask){setInputMask(mask);}
  public void setMask(String type, String mask){
    if (type.equals(INPUT_MASK))
      setInputMask(mask);
    else
      setOutputMask(mask);
  }

  public void setInputMask(String mask){
    String oldMask = inMask;
    inMask = mask;
    propertyChangeSupport.firePropertyChange( INPUT_MASK, oldMask, inMask );
  }

  public void setOutputMask(String mask){
    String oldMask = outMask;
    outMask = mask;
    propertyChangeSupport.firePropertyChange( OUTPUT_MASK, oldMask, outMask );
  }

  /**
   * After fillData with the untouched default vector both masks are non-null, so this is true; a
   * vector from createList(String) with null leaves both null and gives false.
   */
  public boolean isListAtDB(){ return (inMask != null && outMask != null); }

  public String getSource() { return text; }
  public void setSource(String src){
	//если указана таблица.поле, колонки списка сбрасываются
	if (src.indexOf('.') != -1){
	  inMask = null;
	  outMask = null;
	}
	String oldText = text;
	text = src;
	propertyChangeSupport.firePropertyChange( LIST_SOURCE, oldText, text );
  }

  public String getListReturnColumn(){return inMask;}
  public void setListReturnColumn(String name){
	String oldCol = inMask;
	inMask = name;
	propertyChangeSupport.firePropertyChange( LIST_RETCOLUMN, oldCol, inMask );
  }
  public String getListShowColumn(){return outMask;}
  public void setListShowColumn(String name){
	String oldCol = outMask;
	outMask = name;
	propertyChangeSupport.firePropertyChange( LIST_SHOWCOLUMN, oldCol, outMask );
  }

  public String toString()
    { return "LEN: "+len+"\nSIZE: "+size+"\nVIEW: "+viewSize; }

  public void addPropertyChangeListener( PropertyChangeListener l )
    { if( propertyChangeSupport != null ) propertyChangeSupport.addPropertyChangeListener( l ); }

  public void removePropertyChangeListener( PropertyChangeListener l )
    { if( propertyChangeSupport != null ) propertyChangeSupport.removePropertyChangeListener( l ); }

  /**
   * No-op here; FieldArgumentSet overrides it to dispatch on the field type.
   */
  public void set(String fieldType, Vector arg) {}


  protected ArgumentSet() {
    propertyChangeSupport = new PropertyChangeSupport( this );
  }

  /**
   * Starts size at 1x1 instead of null.
   */
  protected ArgumentSet(int t) {
	this();
    size = new Dimension( 1,1 );
  }

  protected Vector createListL() { return createList(MULTILINE); }
  protected Vector createList() { return createList(MONOLINE); }

  /**
   * Copies the static defaults into a fresh Vector so callers can overwrite positions without
   * touching the shared arrays.
   */
  private Vector createList( String[] defValue ) {
    // default values of field parameters
    Vector list = new Vector();
    for( int i=0; i<defValue.length; i++ ) {
      list.add( defValue[ i ] );
    }
    return list;
  }

  // add per-pattern
  protected Vector createList(String patern) {
    // Starts from the single-line defaults and puts the same value at PATTERN, INMASK and OUTMASK;
    // with null all three later read back as null.
    Vector list = createList();
    list.set( PATTERN, patern );
	list.set( INMASK, patern );
	list.set( OUTMASK, patern );

    return list;
  }

  protected void fillData(List argList) throws IllegalArgumentException { fillData(new Vector(argList)); }

  /**
   * Assigns fields directly, so no listener is told. LEN and the four size entries are required: a
   * missing or non-numeric one throws IllegalArgumentException, and fields assigned before it keep
   * their new values.
   */
  protected void fillData(Vector argList) throws IllegalArgumentException {
    groupName  = getString(argList.elementAt(GROUP));
    try{
      // A failure while loading the icon is ignored; createIcon has already stored the name.
      createIcon( getString(argList.elementAt(ICON)) );
    }catch(Exception e){}
    len        = getInt( argList.elementAt(LEN), "длинна поля" ); 
    viewSize   = new Dimension(
                    getInt( argList.elementAt(VSIZE_X), "отображаемый размер поля по X" ),
                    getInt( argList.elementAt(VSIZE_Y), "отображаемый размер поля по Y" )
                 );
    // Only "true" in any case, ignoring surrounding spaces, sets the flag; an empty entry gives
    // true.
    flag       = getBool(argList.elementAt(FLAG) );
	
    size = new Dimension(
    					getInt( argList.elementAt(SIZE_X), "размер поля по X" ),
						getInt( argList.elementAt(SIZE_Y), "размер поля по Y" )
					);
    try{
      fractChar  = getChar(argList.elementAt(FRACT_C),"десятичный разделитель" );
    }catch(Exception e){}
    // Optional entry: a null name makes getInt return -1 for missing or unparsable text, and a
    // negative result keeps the current value; for example "x" leaves fractLen unchanged, while
    // the default "2" sets it to 2.
    int i = getInt(argList.elementAt(FRACT), null );
    if( i >= 0 ) fractLen = i;
    try{
      pattern = getString(argList.elementAt(PATTERN));
    }catch(Exception e){}
    try{
      groupChar = getChar(argList.elementAt(GR_C),"групповой разделитель" );
    }catch(Exception e){}
    i = getInt( argList.elementAt(GR_LEN), null);
    if( i >= 0 ) groupLen =i;
    // An empty entry, as in the defaults, becomes null.
    text = getString( argList.elementAt(TEXT) );

    recountSize();

    inMask  = getString(argList.elementAt(INMASK));
    outMask = getString(argList.elementAt(OUTMASK));
  }

  /**
   * Missing or empty arguments come back as null rather than as an empty string.
   */
  private String getString(Object o){
	if (testArgument(o))
	  return o.toString();
	return null;
  }

  private void createIcon(String name){
    iconName=name;
    if( iconName != null )
      icon = UITools.loadImageIcon( iconName );
    else
      icon = null;
  }

  /**
   * A non-null argName marks a required entry; with null the method returns -1 instead of
   * throwing.
   */
  private int getInt(Object o, String argName)
	throws IllegalArgumentException{
	
	//если аргумент обязательный, задано его имя argName
	if (!testArgument(o) && argName != null)
      throw new IllegalArgumentException(
		"Пропущен обязательный параметр <"+argName+">"
	  );

    int i=-1;
    try{
      i = Integer.parseInt( o.toString() );
    }catch(Exception ex){
	  if (argName != null)
        throw new IllegalArgumentException(
		  "Ошибка получения значения параметра <"+argName+">: "+ex.getMessage()
		);
    }
    return i;
  }

  private boolean getBool(Object o){
	if (!testArgument(o))
	  return DEF_BOOL;
	return "true".equalsIgnoreCase(o.toString().trim());
  }

  /**
   * Only the first character is kept; for example ",." gives ','.
   */
  private char getChar(Object o, String argName) {
	if (!testArgument(o) && argName != null)
      throw new IllegalArgumentException(
		"Пропущен обязательный параметр <"+argName+">"
	  );
	return o.toString().charAt(0);
  }

  /**
   * An argument counts as present only if it is non-null and its text is not empty.
   */
  private boolean testArgument(Object o){
	if (o == null)
	  return false;
	String s = null;
	try{ s = o.toString(); }catch(Exception e){}
	return (s != null && !s.equals(""));
  }

  private void recountSize() {
  }

}
