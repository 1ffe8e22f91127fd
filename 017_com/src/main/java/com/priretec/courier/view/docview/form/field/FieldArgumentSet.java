/*
 * Turns a field type name and its positional arguments into ArgumentSet settings. set picks a
 * method by the type name; most methods copy the default vector, overwrite its positions through a
 * switch whose cases fall through so that the first n arguments each land in place, and finish
 * with fillData. A mask is applied after fillData where needed, because fillData overwrites the
 * masks. toCombo instead calls the public setters, so each change fires a property event.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.Vector;

public class FieldArgumentSet extends ArgumentSet {

  public static final String DEF_DATE_FORMAT = null;

  /**
   * The TEXT type name hides the inherited int index TEXT, which is why the methods below write
   * ArgumentSet.TEXT for the label position.
   */
  public static final String CHAR   	  = "Char";       // simple char
  public static final String INTEGER 	  = "Integer";    // simple int
  public static final String FLOAT  	  = "Float"  ;    // simple float
  public static final String DATE   	  = "Date"   ;    // simple date
  public static final String TIMESTAMP 	= "Timestamp";  // simple time
  public static final String CURRENCY 	= "Currency" ;  // simple float
  public static final String LONGCHAR 	= "LongChar";   // long string
  public static final String CHECK    	= "Check"    ;  // check button
  public static final String RADIO  	  = "Radio"  ;    // radio button
  public static final String LIST   	  = "List"   ;    // field which have list
  public static final String NUMERIC 		= "Numeric";    // use mask
  public static final String EX_NUMERIC = "exNumeric";
  public static final String TEXT   	  = "Text"   ;    // single text label
  public static final String COMBO    	= "ComboBox";   // comboboxes

  /**
   * super(0) starts size at 1x1.
   */
  public FieldArgumentSet() { super(0); }

  /**
   * Exceptions thrown by set for bad arguments propagate out of the constructor.
   */
  public FieldArgumentSet(String type, Vector args) {
    this();
    set(type, args);
  }


  /*****************************************************************************
  *  ArgumentSet                                                                *
  *****************************************************************************/

  public void set(String type, Vector args)
    throws IllegalArgumentException {

    // DATE and TIMESTAMP share toDate, NUMERIC and EX_NUMERIC share toNumeric; a type that matches
    // no name leaves every setting unchanged.
    if( type.equals(CHAR) ) toChar( args );
    else if( type.equals(INTEGER) ) toInteger( args );
    else if( type.equals(FLOAT) ) toFloat( args );
    else if( type.equals(CURRENCY) ) toCurrency( args );
    else if( type.equals(DATE) || type.equals(TIMESTAMP) ) toDate( args );
    else if( type.equals(LONGCHAR) ) toLongChar( args );
    else if( type.equals(LIST) ) toList( args );
    else if( type.equals(CHECK) ) toCheck( args );
    else if( type.equals(RADIO) ) toRadio( args );
    else if( type.equals(NUMERIC) ) toNumeric( args );
    else if( type.equals(EX_NUMERIC) ) toNumeric( args );
    else if( type.equals(TEXT) ) toText( args );
	else
	if( type.equals(COMBO) )
		toCombo( args );
  }

  // () | (length) | (length,vsize) | (length,vsize,mask)
  public void toChar( Vector args ) throws IllegalArgumentException {
    Vector argList = createList();
    switch( args.size() ) {
    // Missing break: three or two arguments also fall into case 1 and set the length.
    case 3: case 2:
      argList.set( VSIZE_X, args.elementAt( 1 ) );
    case 1:
      argList.set( LEN, args.elementAt( 0 ) );
      break;
    }
    fillData(argList);

	// Set after fillData, which would otherwise replace inMask with the default.
	if (args.size() == 3)
	  setMask( (String)args.elementAt( 2 ) );
  }

  // () | (length) | (length,sign) | (length,sign,vsize)
  public void toInteger( Vector args ) throws IllegalArgumentException {
    Vector argList = createList();
    switch( args.size() ) {
      // Example: ("12","false","8") gives view width 8, a cleared flag and length 12.
      case 3:
        argList.set( VSIZE_X, args.elementAt( 2 ) );
      case 2:
        // sign of number
        argList.set( FLAG, args.elementAt( 1 ) );
      case 1:
        argList.set( LEN, args.elementAt( 0 ) );
      break;
    }
    fillData( argList );
  }

  // () | (length) | (length,fractlen) | (length,fractlen,sign) | (length,fractlen,sign,fractsign)
  // (length,fractlen,sign,fractsign,vsize)
  public void toFloat( Vector args ) throws IllegalArgumentException {
    Vector argList = createList();
    switch( args.size() ) {
      case 5:
        argList.set( VSIZE_X, args.elementAt( 4 ) );
      case 4:
        // getChar later keeps only the first character of this argument.
        argList.set( FRACT_C, args.elementAt( 3 ) );
      case 3:
        // sign of number
        argList.set( FLAG, args.elementAt( 2 ) );
      case 2:
        // fraction length
        argList.set( FRACT, args.elementAt( 1 ) );
      case 1:
        // length
        argList.set( LEN, args.elementAt( 0 ) );
      break;
    }
    fillData( argList );
  }

  // () | (length) | (length,fractlen) | (length,fractlen,sign) | (length,fractlen,sign,fractsign)
  // (length,fractlen,sign,fractsign,groupsign) | (length,fractlen,sign,fractsign,groupsign,group)
  // (length,fractlen,sign,fractsign,groupsign,group,vsize)
  public void toCurrency( Vector args ) {
    Vector argList = createList();
    switch( args.size() ) {
      case 7:
        argList.set( VSIZE_X, args.elementAt( 6 ) );
      case 6:
        // Element 5 is the group length and element 4 the group separator.
        argList.set( GR_LEN, args.elementAt( 5 ) );
      case 5:
        argList.set( GR_C, args.elementAt( 4 ) );
      case 4:
        argList.set( FRACT_C, args.elementAt( 3 ) );
      case 3:
        // sign of number
        argList.set( FLAG, args.elementAt( 2 ) );
      case 2:
        // fraction length
        argList.set( FRACT, args.elementAt( 1 ) );
      case 1:
        // length
        argList.set( LEN, args.elementAt( 0 ) );
      break;
    }
    fillData( argList );
  }

  // () | (length) | (length,fmt) | (length,fmt,vsize)
  public void toDate( Vector args ) {
    // default initialisation
    Vector argList = createList(DEF_DATE_FORMAT);
    switch( args.size() ) {
      case 3:
        argList.set( VSIZE_X, args.elementAt( 2 ) );
      case 2:
        // date format(pattern)
		Object o = args.elementAt(1);
        // The format goes to PATTERN and OUTMASK; INMASK keeps the null from
        // createList(DEF_DATE_FORMAT).
        argList.set( PATTERN, o );
        argList.set( OUTMASK, o );
      case 1:
        // length (in text char count) 
        argList.set( LEN, args.elementAt( 0 ) );
      break;
    }
    fillData( argList );
  }

  // (length[,vsize_x[,vsize_y[,flag[,size_x[,size_y]]]]][,mask])
  // (vsize_x,vsize_y[,mask]) - length is left empty
  public void toLongChar( Vector args ) throws IllegalArgumentException {
    // Uses the multi-line defaults.
    Vector argList = createListL();
	
	String mask = null;
	int size = args.size();
	//выделяем маску, если и она есть
	if (size > 0){
	  // A last argument whose trimmed text does not start with a digit is taken as the mask.
	  Object o = args.get(size-1);
	  //если это не число, значит это маска
	  if (o != null && o.toString().length() > 0){
		String s = o.toString().trim();
		if (!Character.isDigit(s.charAt(0))){
		  // Removes the mask from the caller's vector, so the caller sees it shortened.
		  args.remove(size-1);
		  size--;
		  mask = s;
		}
	  }
	}

	// Inserts an empty first element so two remaining values move to the VSIZE_X and VSIZE_Y
	// positions.
	if (args.size() == 2)
	  //сдвигаем аргументы, длина остаётся пустой
	  args.insertElementAt("", 0);

	//по умолчанию флаг сброшен
    argList.set( FLAG, "false" );
    // FLAG now defaults to "false" rather than the default-array "true". Example:
    // ("200","40","5","abc") drops "abc" as the mask, then sets view height 5, view width 40 and
    // length 200.
    switch( args.size() ) {
    case 6:
      argList.set( SIZE_Y, args.elementAt( 5 ) );
    case 5:
      argList.set( SIZE_X, args.elementAt( 4 ) );
    case 4:
      // flag
      argList.set( FLAG, args.elementAt( 3 ) );
    case 3:
      // vsize of view field
      argList.set( VSIZE_Y, args.elementAt( 2 ) );
    case 2:
      // vsize of view field
      argList.set( VSIZE_X, args.elementAt( 1 ) );
    case 1:
      // length (in char count)
      argList.set( LEN, args.elementAt( 0 ) );
    break;
    }
    fillData( argList );
	
	// Applied after fillData, which would otherwise overwrite inMask.
	if (mask != null)
	  setMask(mask);
  }

  public void toList( Vector args ) throws IllegalArgumentException {
    Vector argList = createList();
    switch( args.size() ) {
      case 0:
      break;
      case 1:
      break;
      case 2:
      break;
      default:
    }
  }

  // (label) | (label,icon)
  public void toCheck( Vector args ) throws IllegalArgumentException{
    Vector argList = createList();
    switch( args.size() ) {
    case 2:
      argList.set( ICON, args.elementAt( 1 ) );
    case 1:
      // The label goes to the text position; with no arguments text stays null.
      argList.set( ArgumentSet.TEXT, args.elementAt( 0 ) );
      break;
    }
    fillData( argList );
  }
  // (label) | (label,icon) | (label,icon,group)
  public void toRadio( Vector args ) throws IllegalArgumentException{
    Vector argList = createList();
    switch( args.size() ) {
    case 3:
      // The group argument fills the group name.
      argList.set( GROUP, args.elementAt( 2 ) );
    case 2:
      argList.set( ICON, args.elementAt( 1 ) );
    case 1:
      argList.set( ArgumentSet.TEXT, args.elementAt( 0 ) );
      break;
    }
    fillData( argList );
  }

  // (mask) | (groupsign,fractlen) | (groupsign,fractlen,mask) | (groupsign,fractlen,mask,length)
  public void toNumeric( Vector args )
	throws IllegalArgumentException {
    Vector argList = createList();
	//задана только маска
	if (args.size() == 1){
	  // With a single argument it is the input mask, not the group separator handled by case 1
	  // below.
	  argList.set( INMASK, args.elementAt( 0 ));
      fillData( argList );
	  return;
	}
    switch( args.size() ) {
    // Example: ("'","2","mask","15") gives length 15, input mask "mask", fraction length 2 and
    // group separator '\''.
    case 4:
      argList.set( LEN, args.elementAt( 3 ) );
    case 3:
      argList.set( INMASK, args.elementAt( 2 ));
    case 2:
      argList.set( FRACT, args.elementAt( 1 ) );
    case 1:
      // group divisor
      argList.set( GR_C, args.elementAt( 0 ) );
    break;
    }
    fillData( argList );
  }

  // () | (text) | (text,width) | (text,width,vheight) | (text,width,vheight,vwidth)
  public void toText( Vector args ) throws IllegalArgumentException {
    Vector argList = createList();
    switch( args.size() ) {
    // Five arguments are handled like four; element 4 is not read.
    case 5: 
    case 4:
      argList.set( VSIZE_X, args.elementAt( 3 ) );
    case 3:
      argList.set( VSIZE_Y, args.elementAt( 2 ) );
    case 2:
      // SIZE_Y keeps its default "0", so size becomes (width, 0).
      argList.set( SIZE_X, args.elementAt( 1 ) );
    case 1:
      argList.set( ArgumentSet.TEXT, args.elementAt( 0 ) );
    break;
    }
    fillData( argList );
  }
  
  /**
   * Requires at least one argument; elementAt(0) throws on an empty vector.
   */
  public void toCombo( Vector args ) throws IllegalArgumentException {
	//указываем источник (таблица или словарь),
	//затем видимую и возвращаемую колонки
	setSource(args.elementAt(0).toString());
	// The columns are set after setSource because a dotted source clears them; element 1 is the
	// shown column and element 2 the returned one.
	if (args.size() >= 3){
	  setListShowColumn(args.elementAt(1).toString());
	  setListReturnColumn(args.elementAt(2).toString());
	}
	// Without a fourth argument "false" is passed, which sets the flag, so isLinkedDictionary
	// returns false.
	if (args.size() >= 4)
	  setListAsNoLinkedDict(args.elementAt(3).toString());
	else
	  setListAsNoLinkedDict("false");
  }

}
