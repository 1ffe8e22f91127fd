/*
 * Base for document field checks built from XML elements. getInstance maps an element name to a
 * class in this package, creates it and lets init read the field, value and dictionary attributes.
 * The DocContent forms look up the named field and its info, then hand off to the abstract
 * four-argument check.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

import java.util.Map;

import org.w3c.dom.Element;

abstract public class Condition
{
  private static final String pkg = "com.priretec.courier.stdproc.check.conditions.";

  public final static String FIELD_ID = "doc";
  public final static String VALUE_ID = "value";
  public final static String DICT_ID  = "dict";

  private String field = "";
  private String value = "";
  private String dict  = "";

  public boolean check( DocContent doc )
  {
    // Compares against the fixed value attribute and always passes stringType as true.
    DocFieldInfo fi = doc.getType().getFieldInfo( field );
    return check( doc.getField( field ), fi, value, true );
  }

  public boolean check( DocContent doc, Map rsmap )
  {
    DocFieldInfo fi = doc.getType().getFieldInfo( field );
    // The compared value comes from rsmap under the dictionary key, and stringType is true only
    // when the field type maps to String.
    boolean stringType = fi.getType().getObjectClass().equals( String.class );
    return check( doc.getField( field ), fi, rsmap.get( dict ), stringType );
  }

  abstract public boolean check( DocField field, DocFieldInfo fi, Object value,
				boolean stringType );

  public Condition()
  {
  }

  public void init( Element el )
  {
    // Under DOM, getAttribute returns "" for an absent attribute, so missing attributes leave the
    // fields empty rather than null.
    field = el.getAttribute( FIELD_ID );
    value = el.getAttribute( VALUE_ID );
    dict = el.getAttribute( DICT_ID );
  }

  public void setFieldName( String field )
  {
    this.field = field;
  }

  public String getFieldName()
  {
    return field;
  }

  public String getDictionary()
  {
    return dict;
  }

  public void setDictionary( String dict )
  {
    this.dict = dict;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }

  public static Condition getInstance( Element el ) throws Exception
  {
    // Example: an element named "GEINTEGER" becomes "...conditions.Geinteger". An empty name makes
    // charAt throw. The class needs a public no-argument constructor, and init runs after
    // creation.
    String className = el.getNodeName().toLowerCase();
    // Class name is the element name with its first letter capitalised
    className = pkg
	+ Character.toUpperCase( className.charAt( 0 ) ) + className.substring( 1 );
    Class c = Class.forName( className );
    Condition cond = ( Condition ) c.newInstance();
    cond.init( el );
    return cond;
  }
}
