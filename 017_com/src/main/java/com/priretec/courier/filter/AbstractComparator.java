/*
 * Compares a value read from a document object with a stored source value under one of seven
 * conditions, and writes itself out as an XML condition element. A condition is kept as an integer
 * from -1 to 5, mapped from a symbol char and back through the s table. compareWith reads the
 * value through the subclass's getValue and passes it, with the source, to a comparator from
 * ValueComparatorFactory. It then turns the signed result into a match. The source must be set
 * before the condition.
 */
package com.priretec.courier.filter;

import com.priretec.courier.filter.compare.IValueComparator;
import com.priretec.courier.filter.compare.ValueComparatorFactory;
import com.priretec.util.ISystemNamed;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractComparator extends AllComparator {
	public static final String	COND		= "condition";
	public static final String	SRC			= "source";

	/* Set of condition symbols, indexed by condition type + 1. */
	public static final String[] s = { "<", "=", ">", "?", "~",
			"&", "*" };

	/* Chars which may be used to define conditions */
	static final char	EQUALS_CHAR				= '=';
	static final char	GREATER_CHAR			= '>';
	static final char	SMALLER_CHAR			= '<';
	static final char	INCLUDE_CHAR			= '?';
	static final char	EQUALS_IGNORE_CASE_CHAR	= '~';
	static final char	INCLUDE_IGNORE_CASE_CHAR= '&';
	static final char	INCLUDE_ALL_CHAR		= '*';

	/* Error message - bad condition for object class */
	private static final String	BAD_CONDITION_MESSAGE	= "Недопустимое условие";

	private String							method;

	/* Object for search */
	private Object							source;

	/* Source class */
	private Class							sourceClass		= null;

	/* Type of comparision (<,=,>,?,~) */
	private int									condition;

	/* Constructor with object class */
	public AbstractComparator( String methodName, char conditionType,
			Object sourceObject, String docType, Class sourceClass )
			throws EBadCondition {

		// The source is assigned before setCondition runs because setCondition rejects conditions
		// from 2 up unless the source is a String, and rejects INCLUDE_ALL for a Boolean source.
		method = methodName;
		this.docType = docType;
		this.sourceClass = sourceClass;
		source = sourceObject;
		setCondition( conditionType );
	}

	/* Constructor with condition - integer type (-1 to 5) */
	public AbstractComparator( String methodName, int conditionType,
			Object sourceObject, String docType, Class sourceClass )
			throws EBadCondition {

		method = methodName;
		this.docType = docType;
		this.sourceClass = sourceClass;
		source = sourceObject;
		setCondition( conditionType );
	}

	public Class getSourceClass( ) {
		return sourceClass;
	}

	void setMethod( String methodName ) {
		method = methodName;
	}

	/* Source comparision method. */
	public boolean compareWith( Object obj ) throws ENotCompare {
		// For '<', '=' and '>' (conditions -1, 0, 1) the signed result must equal the condition
		// itself, e.g. '>' matches only when compare returns 1; for conditions 2 to 5 a result of
		// 0 counts as a match, and the -2 for an empty value never matches.
		int res = compare( obj, method, source );
		if ( condition < 2 )
			return res == condition;
		else
			return res == 0;
	}

	public int compare( Object obj ) throws ENotCompare {
		return compare( obj, method, source );
	}

	public int compare( Object obj, String methodName, Object var )
			throws ENotCompare {
		Object value = null;
		// Any failure to read the value is swallowed and leaves value null, which then falls into
		// the empty checks below.
		try {
			value = getValue( obj, methodName );
		} catch ( Exception ev ) {
		}
		// An empty or null source matches everything: 0 is returned unless the value is a Date, so
		// '=' and the include conditions pass every object while '<' and '>' reject it.
		if ( !( value instanceof Date ) && ( var == null || "".equals( var ) ) )
			return 0;
		// -2 lies outside the -1..1 range of ordinary results, so an object with no value fails
		// every condition in compareWith.
		if ( value == null || "".equals( value ) )
			return -2;

		ValueComparatorFactory factory = ValueComparatorFactory.getInstance();
		IValueComparator valueComparator = factory.getComparator( value,
				condition );
		return valueComparator.compare( value, var );
	}

	/**
	 * Dates are shown as day.month.year and Booleans as the Russian words for yes and no; any
	 * other source uses toString.
	 */
	public String value( ) {
		if ( source instanceof Date ) {
			SimpleDateFormat form = new SimpleDateFormat( "dd.MM.yyyy" );
			return form.format( (Date)source );
		}
		if ( source instanceof Boolean ) {
			if ( ( (Boolean)source ).booleanValue() )
				return "Да";
			else
				return "Нет";
		}
		return source.toString();
	}

	/* Set source object. */
	public void setSource( Object obj ) {
		Object oldSource = source;
		source = obj;
		firePropertyChange( SRC, oldSource, source );
	}

	/* Get source object. */
	public Object getSource( ) {
		return source;
	}

	/* Returns value obtained from object by the given method name */
	public abstract Object getValue( Object obj, String methodName )
			throws ENotCompare;

	/* Returns type of value obtained from object by the given method name */
	public abstract Class getReturnType( Object obj, String methodName )
			throws ENotCompare;

	/* Set comparision condition - letter. */
	public void setCondition( char cond ) throws EBadCondition {
		int condition = mapCharToCondition( cond );
		setCondition( condition );
	}

	/* Maps condition - letter to condition - integer type. */
	int mapCharToCondition( char cond ) {
		switch ( cond ) {
		case SMALLER_CHAR:
			return -1;
		case GREATER_CHAR:
			return 1;
		case INCLUDE_CHAR:
			return 2;
		case EQUALS_IGNORE_CASE_CHAR:
			return 3;
		case INCLUDE_IGNORE_CASE_CHAR:
			return 4;
		case INCLUDE_ALL_CHAR:
			return 5;
		}
		// Any other char, including '=', maps to 0, the equality condition.
		return 0;
	}

	/* Set comparision condition - integer type. */
	public void setCondition( int cond ) throws EBadCondition {
		// Checks use the current source, so it must be set first; only the upper bound 5 is
		// tested, and conditions from 2 up are allowed only for String sources.
		if ( ( cond == INCLUDE_ALL ) && ( source instanceof Boolean ) )
			throw new EBadCondition( BAD_CONDITION_MESSAGE );
		if ( cond > 5 ) {
			throw new EBadCondition( BAD_CONDITION_MESSAGE );
		}
		if ( cond >= 2 && !( source instanceof String ) ) {
			throw new EBadCondition( BAD_CONDITION_MESSAGE );
		}
		int oldCondition = condition;
		condition = cond;
		firePropertyChange( COND, new Integer( oldCondition ), new Integer(
				condition ) );
	}

	/* Get comparision condition - integer type. */
	public int getCondition( ) {
		return condition;
	}

	/* Get comparision condition - String type. */
	public String getConditionString( ) {

		// Condition -1 sits at index 0, so condition 3 gives s[4], '~'.
		return s[ condition+1 ];
	}

	/* Get set of correct conditions. */
	public boolean[] getCorrectConditions( ) {
		return getCorrectConditions( source.getClass() );
	}

	/* Lazily resolved classes of supported value types. */
	static Class	integerClass, bigDecimalClass, longClass, doubleClass,
			dateClass, stringClass;

	/* Get set of correct conditions for class. */
	public boolean[] getCorrectConditions( Class cl ) {
		// Indexes 0 to 3 stand for '<', '=', '>', '?', and '=' is always allowed. cl passes when
		// it is Integer, BigDecimal, Long, Double or Date or a supertype of one of them, so Number
		// enables '<', '=' and '>' while Object enables all four.
		boolean[] res = { false, true, false, false };
		if ( cl == null )
			return res;
		// Each Class is looked up once and then kept in its static field.
		if ( cl
				.isAssignableFrom( ( integerClass == null ) ? ( integerClass = classForName( "java.lang.Integer" ) )
						: integerClass )
				|| cl
						.isAssignableFrom( ( bigDecimalClass == null ) ? ( bigDecimalClass = classForName( "java.math.BigDecimal" ) )
								: bigDecimalClass )
				|| cl
						.isAssignableFrom( ( longClass == null ) ? ( longClass = classForName( "java.lang.Long" ) )
								: longClass )
				|| cl
						.isAssignableFrom( ( doubleClass == null ) ? ( doubleClass = classForName( "java.lang.Double" ) )
								: doubleClass )
				|| cl
						.isAssignableFrom( ( dateClass == null ) ? ( dateClass = classForName( "java.util.Date" ) )
								: dateClass ) ) {
			res[ 2 ] = true;
			res[ 0 ] = true;
		}
		if ( cl
				.isAssignableFrom( ( stringClass == null ) ? ( stringClass = classForName( "java.lang.String" ) )
						: stringClass ) ) {
			res[ 3 ] = true;
		}
		return res;
	}

	/* Method getter */
	public String getMethod( ) {
		return method;
	}

	/* Condition getter */
	public char condition( ) {
		return s[ condition+1 ].charAt( 0 );
	}

	/* Comparator clone method. */
	public abstract Object clone( );

	/* XML element creator. */
	public Element createElement( Document xdoc ) {
		// Writes what AllComparator.loadComparator and createValue read back: field, the condition
		// symbol, type for choosing the comparator class, docType only when set, and dataType plus
		// the text node for rebuilding the source.
		Element condition = xdoc.createElement( COND );
		condition.setAttribute( "type", getTypeMnemonic() );
		condition.setAttribute( "field", getMethod() );
		condition.setAttribute( "condition", getConditionString() );
		if ( docType != null )
			condition.setAttribute( "docType", docType );
		condition.setAttribute( "dataType", getDataTypeAttributeValue() );
		condition.appendChild( xdoc.createTextNode( getNodeValue() ) );

		return condition;
	}

	/* Data type attribute value getter. */
	String getDataTypeAttributeValue( ) {
		Class c = sourceClass;
		if ( c == null )
			c = getSource().getClass();
		String fullClassName = c.getName();
		// Keeps only the simple class name, e.g. java.math.BigDecimal gives BigDecimal, which
		// createValue maps back to java.math; a set sourceClass wins over the source's own class.
		return fullClassName
				.substring( fullClassName.lastIndexOf( "." ) + 1 );
	}

	/* Text value of the source for the XML node. */
	String getNodeValue( ) {
		Object o = getSource();
		String result;
		if ( o instanceof Date ) {
			// Same pattern that createValue parses on load, so dates round-trip.
			SimpleDateFormat df = new SimpleDateFormat( "dd.MM.yyyy" );
			result = df.format( (Date)o );
		} else if ( o instanceof ISystemNamed ) {
			// Written by system name, which createValue turns back into an object through a static
			// get<Type>BySystemName method.
			result = ( (ISystemNamed)o ).getSystemName();
		} else {
			result = o.toString();
		}
		return result;
	}

	/* Non-static method for mnemonic acquiring. */
	protected abstract String getTypeMnemonic( );

	static Class classForName( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			// A missing JDK class becomes an unchecked error, so callers need no checked handling.
			throw (NoClassDefFoundError)new NoClassDefFoundError()
					.initCause( cnfe );
		}
	}
}
