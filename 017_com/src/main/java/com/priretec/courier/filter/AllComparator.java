/*
 * Comparator that accepts every object, plus the shared loader that rebuilds any condition from
 * XML. loadComparator reads the field, condition, type and docType attributes. createValue turns
 * the dataType attribute and the element text back into a typed source value, and loadComparator
 * then builds an AllComparator, ValueComparator or FieldComparator. createElement writes the field
 * AllDocuments that loadComparator recognises, so this comparator round-trips with no value.
 */
package com.priretec.courier.filter;

import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllComparator extends NamedObject implements IComparator {
	static final String		DEFAULT_NAME	= "Все документы";
	
	public static final String TAG_NAME = "condition";

	/* Filter restrictions. */
	private static boolean[]	res				= { false, true, false, false };

	/**
	 * DocType 
	 */
	protected String	docType;

	/* Lazily resolved String class. */
	static Class	stringClass;

	/* Constructor. */
	public AllComparator( ) {
		super( DEFAULT_NAME );
	}

	public String getDocType( ) {
		return docType;
	}

	public void setDocType( String type ) {
		docType = type;
	}

	/**
	 * Source comparision method.
	 * 
	 * @return always <code>true</code>
	 */
	public boolean compareWith( Object o ) throws ENotCompare {
		return true;
	}

	/**
	 * Source object comparision method.
	 * 
	 * @return always 0
	 */
	public int compare( Object o ) throws ENotCompare {
		return 0;
	}

	/* Creates filter object from specified element. */
	public static IComparator loadComparator( Element condition )
			throws Exception
	{
		String field = condition.getAttribute( "field" ).trim();
		if ( field.equals( "AllDocuments" ) )
			return new AllComparator();

		Object value = createValue( condition );
		// getAttribute gives an empty string for a missing attribute, so an absent docType arrives
		// as "" rather than null; an empty condition attribute makes charAt(0) throw.
		String cond = condition.getAttribute( "condition" ).trim();
		String type = condition.getAttribute( "type" ).trim();
		String docType = condition.getAttribute( "docType" ).trim();

		// Only the exact lowercase type "value" gives a ValueComparator; every other mnemonic,
		// including a missing one, gives a FieldComparator.
		if ( type.equals( "value" ) ) {
			return new ValueComparator( field, cond.charAt( 0 ), value,
					docType );
		} else {
			return new FieldComparator( field, cond.charAt( 0 ), value,
					docType );
		}
	}

	/* XML element creator. */
	public Element createElement( Document xdoc ) {
		Element condition = xdoc.createElement( TAG_NAME );
		condition.setAttribute( "type", "Field" );
		condition.setAttribute( "field", "AllDocuments" );
		condition.setAttribute( "condition", "=" );
		condition.setAttribute( "dataType", "String" );

		return condition;
	}
	
	public Object getSource() { return ""; }	
	public void setSource( Object val ) {}	
	public String value() { return ""; }	
	public int getCondition() { return 0; }	
	public void setCondition( int c ) throws EBadCondition {}	
	public String getConditionString() { return "="; }	
	public String getMethod() { return "AllDocuments"; }	
	public boolean[] getCorrectConditions(Class c) {
		return getCorrectConditions(); 
	}

	/**
	 * Get set of correct conditions.
	 * 
	 * @return array of size 4 {'<','=','>','?'} with true values or false
	 *         accordingly
	 */
	public boolean[] getCorrectConditions( ) {
		return res;
	}

	public Object clone( ) {
		return new AllComparator();
	}

	public String toString( ) {
		
		return "All docs";
	}

	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( !( o instanceof AllComparator ) )
			return false;
		AllComparator c = (AllComparator)o;
		// Only docType is compared, null-safely: two null docTypes are equal.
		if ( docType != null ? !( docType.equals( c.docType ) ) : c.docType != null )
			return false;
		return true;
	}
	
	/***************************************************************************
	 * Creates right type of value for given data type (return type)
	 * name of data context.
	 * 
	 * @return created value object
	 **************************************************************************/
	protected static Object createValue( Element xobject ) throws Exception {
		String typeData = xobject.getAttribute( "dataType" );

		String value = XMLTools.getNodeText( xobject ).trim();

		// Dates use the dd.MM.yyyy pattern that AbstractComparator writes; empty text gives "" and
		// unparsable text is kept as the raw string.
		if ( typeData.equals( "Date" ) ) {
			if ( value.equals( "" ) ) {
				return "";
			} else {
				SimpleDateFormat df = new SimpleDateFormat( "dd.MM.yyyy" );
				try {
					return df.parse( value );
				} catch ( Exception ignore ) {
					return value;
				}
			}
		} else {
			Class valueClass = null;
			try {
				// E.g. dataType Integer resolves to java.lang.Integer and BigDecimal to
				// java.math.BigDecimal; a missing dataType names no class in either package and so
				// ends with the raw text.
				if ( typeData.equals( "BigDecimal" ) )
					valueClass = Class.forName( "java.math." + typeData );
				else
					valueClass = Class.forName( "java.lang." + typeData );
			} catch ( Exception ex ) { 
				try {
					// Types not in java.lang or java.math are looked up in com.priretec.courier.doc
					// and restored through a static get<Type>BySystemName(String). If that fails,
					// the raw text is returned.
					valueClass = Class
							.forName( "com.priretec.courier.doc." + typeData );
				} catch ( Exception e ) {
					return value;
				}
				// A doc-package class without this static String method makes getDeclaredMethod
				// throw out of createValue; empty text is not checked first, so "" is passed to
				// the lookup.
				Method m = valueClass.getDeclaredMethod(
						"get" + typeData + "BySystemName",
						new Class[] { ( stringClass == null ) ? ( stringClass = classForName( "java.lang.String" ) )
								: stringClass } );
				Object o = null;
				try {
					// A null receiver works because the method is static; if it throws, the
					// failure is logged and, as with a null result, the raw text is returned.
					o = m.invoke( null, new Object[] { value } );
				} catch ( InvocationTargetException ite ) {
					String msg = "Не удается получить "
								+ valueClass + " по системному имени <"
								+ value + ">";
					System.out.println( msg );
					Msg.message( Msg.WARNING, msg );
					Msg.logStackTrace( ite.getTargetException() );
				}
				if ( o != null )
					return o;
				return value;
			}
			if ( value.equals( "" ) )
				return "";
			// JDK types are rebuilt through their String constructor, e.g. Integer with text 42
			// gives new Integer("42"); a type with no such constructor throws out of createValue.
			Constructor c = valueClass
					.getDeclaredConstructor( new Class[] { ( stringClass == null ) ? ( stringClass = classForName( "java.lang.String" ) )
							: stringClass } );
			String[] arg = new String[] { value };

			try {
				// Text the constructor rejects, such as abc for Integer, is logged as a warning
				// and the raw string is returned below.
				return c.newInstance( (Object[])arg );
			} catch ( Exception ex ) {
				Msg.logStackTrace( ex );
				Msg.message( Msg.WARNING, ex.toString() );
			}

		}

		return value;
	}

	static Class classForName( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError)new NoClassDefFoundError()
					.initCause( cnfe );
		}
	}
}
