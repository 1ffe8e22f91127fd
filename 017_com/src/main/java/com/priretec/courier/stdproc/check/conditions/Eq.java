/*
 * Tests whether a document field equals a value, using three flags read from XML. For string
 * fields, both sides are optionally trimmed and stripped of double spaces, then compared with or
 * without case. Other types are parsed by the field type and compared as objects.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.util.StringTools;

import org.w3c.dom.Element;

public class Eq
    extends Condition
{
  //Учитывать регистр
  protected boolean useCase = false;
  //Убирать пробелы с обоих концов
  protected boolean alltrim = false;
  //Убирать двойные пробелы
  protected boolean doubleSpaces = false;

  public final static String USECASE_ID = "usecase";
  public final static String ALLTRIM_ID = "alltrim";
  public final static String DOUBLESPACES_ID = "removedblspaces";

  public Eq()
  {
  }

  public void init(Element el) {
    super.init(el);
    // Only the exact text "true" sets a flag, so "TRUE" or an absent attribute leaves it false.
    this.useCase = el.getAttribute(USECASE_ID).equals("true");
    this.alltrim = el.getAttribute(ALLTRIM_ID).equals("true");
    this.doubleSpaces = el.getAttribute(DOUBLESPACES_ID).equals("true");
  }

  public boolean check( DocField field, DocFieldInfo fi, Object value,
			boolean stringType )
  {
    String docValue = field.getValue();
    // A null value is compared as "".
    String dval = ( value == null ? "" : value.toString() );
    boolean match;
    if( stringType )
    {
      docValue = applyRestrictions( docValue );
      dval = applyRestrictions( dval );
      // Example with alltrim true and useCase false: " Abc " and "abc" become "Abc" and "abc",
      // which match.
      match = ( useCase ? docValue.equals( dval ) :
		docValue.equalsIgnoreCase( dval ) );
    }
    else
    {
      try
      {
        DocFieldType ftype = fi.getType();
        // Both sides go through the same string2Object, so equals compares objects of the same
        // type. A parse failure, or a null result on the document side, lands in the catch and
        // counts as no match.
        Object ovalue = ftype.string2Object( docValue );
        Object odval = ftype.string2Object( dval );
        match = ovalue.equals( odval );
      }
      catch( Exception ex )
      {
	  match = false;
      }
    }
    return match;
  }

  private String applyRestrictions( String value ) {
    // Убираем пробелы
    if (alltrim) {
      value = value.trim();
    }
    if (doubleSpaces) {
      value = StringTools.removeSpaces(value);
    }
    return value;
  }

  /**
   * @return Returns the alltrim.
   */
  public boolean isAlltrim() {
    return this.alltrim;
  }
  /**
   * @param alltrim The alltrim to set.
   */
  public void setAlltrim( boolean alltrim ) {
    this.alltrim = alltrim;
  }
  /**
   * @return Returns the doubleSpaces.
   */
  public boolean isDoubleSpaces() {
    return this.doubleSpaces;
  }
  /**
   * @param doubleSpaces The doubleSpaces to set.
   */
  public void setDoubleSpaces( boolean doubleSpaces ) {
    this.doubleSpaces = doubleSpaces;
  }
  /**
   * @return Returns the useCase.
   */
  public boolean isUseCase() {
    return this.useCase;
  }
  /**
   * @param useCase The useCase to set.
   */
  public void setUseCase( boolean useCase ) {
    this.useCase = useCase;
  }
}
