/*
 * Maps JDBC column type codes to strategy objects that describe, format and convert cell values
 * for a table column. The factory picks one subclass per java.sql.Types code, and the string,
 * date/time, number and boolean families share behaviour through abstract bases. translateValue is
 * the main path. An empty input (null or "") is resolved by the column's key and nullability
 * flags. Any other value is parsed with the type's Format, if it has one, and then converted to
 * the class that getClassType reports. The Format is built from a pattern and cached, and for a
 * DecimalFormat the stored decimal separator is reapplied on every read.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;
import com.priretec.ui.format.AbstractFormatEditPanel;
import com.priretec.ui.format.DateFormatEditPanel;
import com.priretec.ui.format.DecimalFormatEditPanel;
import com.priretec.ui.format.IntegerFormatEditPanel;
import com.priretec.util.Msg;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

abstract class TableColumnType
{

  /**
   * Chooses the concrete type from a java.sql.Types code; BIT and BOOLEAN both map to BooleanType,
   * and the code is stored so getSqlType returns what was passed in.
   */
  static TableColumnType create( int _sqlType )
  {
    switch( _sqlType ) {
    case Types.VARCHAR:
      return new VarcharType( _sqlType );
    case Types.CHAR:
      return new CharType( _sqlType );
    case Types.LONGVARCHAR:
      return new LongvarcharType( _sqlType );
    case Types.NUMERIC:
      return new NumericType( _sqlType );
    case Types.DECIMAL:
      return new DecimalType( _sqlType );
    case Types.BIT:
    case Types.BOOLEAN:
      return new BooleanType( _sqlType );
    case Types.INTEGER:
      return new IntegerType( _sqlType );
    case Types.SMALLINT:
      return new SmallintType( _sqlType );
    case Types.BIGINT:
      return new BigintType( _sqlType );
    case Types.FLOAT:
      return new FloatType( _sqlType );
    case Types.REAL:
      return new RealType( _sqlType );
    case Types.DOUBLE:
      return new DoubleType( _sqlType );
    case Types.DATE:
      return new DateType( _sqlType );
    case Types.TIME:
      return new TimeType( _sqlType );
    case Types.TIMESTAMP:
      return new TimestampType( _sqlType );
    default:
      // Any code without a case, such as BLOB, fails here with the localized message followed by
      // the numeric code.
      throw new IllegalArgumentException( Messages.getString( "TableColumnType.unsupportedColumnType" ) + _sqlType );
    }
  }

  /**
   * Reads the type code of one result-set column (JDBC column indexes start at 1) and delegates to
   * create(int).
   */
  static TableColumnType create( ResultSetMetaData metaData, int columnIndex ) throws SQLException
  {
    int columnType = metaData.getColumnType( columnIndex );
    return create( columnType );
  }

  /**
   * The java.sql.Types code this instance was created for; it is 0 when the public no-argument
   * constructor is used.
   */
  private int sqlType;
  private String formatPattern;
  private String decimalSeparator;
  /**
   * Cached result of createFormat(formatPattern); it stays null for types that have no Format, or
   * for numbers whose pattern is empty.
   */
  private Format format;
  private static final String EMPTY_STRING = "";

  /**
   * Leaves every field at its default, so sqlType is 0 and the pattern, separator and format are
   * null.
   */
  public TableColumnType()
  {
  }

  private TableColumnType( int _sqlType )
  {
    sqlType = _sqlType;
  }

  int getSqlType()
  {
    return sqlType;
  }

  /**
   * Rebuilds the cached Format at once, so a new pattern takes effect on the next parse without
   * any further call.
   */
  void setFormatPattern( String _formatPattern )
  {
    formatPattern = _formatPattern;
    format = createFormat( formatPattern );
  }

  String getFormatPattern()
  {
    return formatPattern;
  }

  /**
   * Only stored here; getFormat applies it to a DecimalFormat each time the format is read, so no
   * rebuild is needed.
   */
  void setDecimalSeparator( String _decimalSeparator )
  {
    decimalSeparator = _decimalSeparator;
  }

  String getDecimalSeparator()
  {
    return decimalSeparator;
  }

  /**
   * Creates the format lazily when none is cached. For strings, booleans and numbers without a
   * pattern, createFormat returns null, so this branch runs again on every call and the result
   * stays null.
   */
  Format getFormat()
  {
    if( format == null ) {
      format = createFormat( formatPattern );
    }
    // Setting the separator on every read means a setDecimalSeparator call made after the format
    // was built still applies.
    if( format instanceof DecimalFormat ) {
      DecimalFormatEditPanel.adjustDecimalSeparator( (DecimalFormat)format, decimalSeparator );
    }
    return format;
  }

  @Override
  public String toString()
  {
    // Renders the type as the text that Messages returns for getDescriptionPattern's key, not as a
    // class name.
    return getDescription();
  }

  String getDescription()
  {
    return Messages.getString( getDescriptionPattern() );
  }

  abstract boolean isStringType();

  abstract boolean isNumberType();

  abstract boolean isFormattable();

  abstract String getDescriptionPattern();

  abstract AbstractFormatEditPanel getFormatEditComponent();

  abstract Format createFormat( String formatPattern );

  abstract Class<?> getClassType();

  /**
   * Result for an empty value in a key or nullable column; the base class always yields SQL null.
   */
  Object translateAllowedNullValue( Object value )
  {
    return null;
  }

  /**
   * Result for an empty value in a non-nullable, non-key column: strings give "", numbers give
   * zero, and dates, times and booleans throw TypeCastException.
   */
  abstract Object translateImproperNullValue( Object valueToTranslate );

  /**
   * Converts the output of parseObject into the column's Java class; the column is passed so that
   * error messages can name it.
   */
  abstract Object translateParsedObject( Object parsedObject, TableColumn tableColumn );

  public Object translateValue( Object valueToTranslate, TableColumn tableColumn )
  {
    Object result;
    // Only null and the exact empty string count as empty, so " " goes on to parsing and, for a
    // number column, fails there.
    if( isEmptyValue( valueToTranslate ) ) {
      result = translateEmptyValue( valueToTranslate, tableColumn );
    } else {
      Object parsedObject = parseObject( valueToTranslate );
      result = translateParsedObject( parsedObject, tableColumn );
    }
    return result;
  }

  Object translateEmptyValue( Object valueToTranslate, TableColumn tableColumn )
  {
    Object result;
    // Key columns are grouped with SQL-nullable ones, so an empty key becomes null through
    // translateAllowedNullValue rather than a default value.
    if( tableColumn.isKey() || tableColumn.isSqlNullable() ) {
      result = translateAllowedNullValue( valueToTranslate );
    } else {
      result = translateImproperNullValue( valueToTranslate );
    }
    return result;
  }

  /**
   * With no Format the value passes through unchanged, so strings and numbers without a pattern
   * reach translateParsedObject as the raw input.
   */
  Object parseObject( Object valueToTranslate )
  {
    Object parsedObject = valueToTranslate;
    Format parseFormat = getFormat();
    if( parseFormat != null ) {
      try {
        // Parses the toString form, so non-string inputs such as a Number are formatted to text
        // first. For example, with pattern "#,##0", "1,234" parses to Long 1234.
        parsedObject = parseFormat.parseObject( valueToTranslate.toString() );
      } catch( ParseException ex ) {
        // A parse failure becomes an unchecked TypeCastException that carries the offending value
        // and keeps the ParseException as its cause.
        throw new TypeCastException( Messages.getString( "TableColumnType.illegalFieldValue" )
            + String.valueOf( valueToTranslate ), ex );
      }
    }
    return parsedObject;
  }

  private boolean isEmptyValue( Object valueToTranslate )
  {
    // Compares from the constant side, so a null input never reaches equals.
    return valueToTranslate == null || EMPTY_STRING.equals( valueToTranslate );
  }

  /**
   * Base for the character types: they have no Format and no edit panel, and values pass through
   * as they are.
   */
  private static abstract class AbstractStringType extends TableColumnType
  {
    private AbstractStringType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<String> getClassType()
    {
      return String.class;
    }

    @Override
    boolean isStringType()
    {
      return true;
    }

    @Override
    boolean isNumberType()
    {
      return false;
    }

    @Override
    boolean isFormattable()
    {
      return false;
    }

    @Override
    AbstractFormatEditPanel getFormatEditComponent()
    {
      return null;
    }

    @Override
    Format createFormat( String formatPattern )
    {
      return null;
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      // A non-nullable text column receives "" instead of null.
      return EMPTY_STRING;
    }

    @Override
    Object translateParsedObject( Object parsedObject, TableColumn tableColumn )
    {
      // parseObject has already returned the raw input here, because no Format exists for these
      // types.
      return parsedObject;
    }
  }

  private static class VarcharType extends AbstractStringType
  {
    private VarcharType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.string";
    }
  }

  private static class CharType extends AbstractStringType
  {
    private CharType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.fixedLengthString";
    }
  }

  private static class LongvarcharType extends AbstractStringType
  {
    private LongvarcharType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.longString";
    }
  }

  /**
   * Base for DATE, TIME and TIMESTAMP. It always has a SimpleDateFormat, and it rebuilds the
   * parsed instant as the matching java.sql subtype.
   */
  private static abstract class AbstractTimeStampType extends TableColumnType
  {
    private AbstractTimeStampType( int _sqlType )
    {
      super( _sqlType );
    }

    /**
     * Wraps epoch milliseconds in the subclass's java.sql type.
     */
    abstract Object translateTime( long time );

    abstract String getDefaultFormatPattern();

    @Override
    boolean isStringType()
    {
      return false;
    }

    @Override
    boolean isNumberType()
    {
      return false;
    }

    @Override
    boolean isFormattable()
    {
      return true;
    }

    @Override
    AbstractFormatEditPanel getFormatEditComponent()
    {
      return new DateFormatEditPanel();
    }

    @Override
    Format createFormat( String formatPattern )
    {
      String pattern = formatPattern;
      // A null or empty pattern falls back to the localized default for this subtype, so date
      // columns always get a Format and getFormat never returns null for them.
      if( pattern == null || pattern.length() == 0 ) {
        pattern = Messages.getString( getDefaultFormatPattern() );
      }
      return new SimpleDateFormat( pattern );
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      throw new TypeCastException( Messages.getString( "TableColumnType.emptyValuesAreIllegalInColumn" ) );
    }

    @Override
    Object translateParsedObject( Object parsedObject, TableColumn tableColumn )
    {
      // The cast holds because parseObject returns either an existing java.util.Date or the output
      // of SimpleDateFormat. For example, a Timestamp given to DateType becomes a java.sql.Date
      // with the same milliseconds.
      java.util.Date date = (java.util.Date)parsedObject;
      long time = date.getTime();
      return translateTime( time );
    }

    @Override
    Object parseObject( Object valueToTranslate )
    {
      // Date objects of any subtype skip text parsing, which keeps their full millisecond value
      // instead of rounding it through the pattern.
      if( valueToTranslate instanceof java.util.Date ) {
        return valueToTranslate;
      } else {
        return super.parseObject( valueToTranslate );
      }
    }
  }

  private static class DateType extends AbstractTimeStampType
  {
    private DateType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<?> getClassType()
    {
      return Date.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.date";
    }

    @Override
    String getDefaultFormatPattern()
    {
      return "TableColumnType.defaultDatePattern";
    }

    @Override
    Object translateTime( long time )
    {
      return new Date( time );
    }
  }

  private static class TimeType extends AbstractTimeStampType
  {
    private TimeType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<Time> getClassType()
    {
      return Time.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.time";
    }

    @Override
    String getDefaultFormatPattern()
    {
      return "TableColumnType.defaultTimePattern";
    }

    @Override
    Object translateTime( long time )
    {
      return new Time( time );
    }
  }

  private static class TimestampType extends AbstractTimeStampType
  {
    private TimestampType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<Timestamp> getClassType()
    {
      return Timestamp.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.dateTime";
    }

    @Override
    String getDefaultFormatPattern()
    {
      return "TableColumnType.defaultDateTimePattern";
    }

    @Override
    Object translateTime( long time )
    {
      return new Timestamp( time );
    }
  }

  /**
   * Base for the numeric types. Number inputs are converted directly, while text is parsed with an
   * optional DecimalFormat and then read back from its string form.
   */
  private static abstract class AbstractNumberType extends TableColumnType
  {
    private AbstractNumberType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    boolean isStringType()
    {
      return false;
    }

    @Override
    boolean isNumberType()
    {
      return true;
    }

    @Override
    boolean isFormattable()
    {
      return true;
    }

    @Override
    AbstractFormatEditPanel getFormatEditComponent()
    {
      return new DecimalFormatEditPanel();
    }

    @Override
    Format createFormat( String formatPattern )
    {
      Format result;
      // With no pattern the format stays null, and text is later read by the wrapper constructors,
      // such as new Integer("12"), without a DecimalFormat.
      if( formatPattern == null || EMPTY_STRING.equals( formatPattern ) ) {
        result = null;
      } else {
        result = new DecimalFormat( formatPattern );
      }
      return result;
    }

    @Override
    Object translateParsedObject( Object parsedObject, TableColumn tableColumn )
    {
      Object result;
      try {
        // DecimalFormat yields Long or Double, so the text route settles the target class. For an
        // Integer column, "12.5" parses to Double 12.5, and "12.5" then fails new Integer.
        String stringToTranslate = parsedObject.toString();
        result = translateString( stringToTranslate );
      } catch( NumberFormatException e ) {
        String errorMessage = MessageFormat.format( Messages.getString( "TableColumnType.illegalValueInColumn" ),
            parsedObject, tableColumn.getColumnName() );
        // A bad number does not throw: it raises an alert naming the value and the column, then
        // falls back to the empty-value rule, which gives null or zero.
        Msg.message( Msg.ALERT, errorMessage );
        result = translateEmptyValue( null, tableColumn );
      }
      return result;
    }

    abstract Object translateString( String stringToTranlate ) throws NumberFormatException;

    /**
     * Handles Number inputs before the empty and parse logic, so they never meet a Format.
     */
    @Override
    public Object translateValue( Object valueToTranslate, TableColumn tableColumn )
    {
      if( valueToTranslate instanceof Number ) {
        // A value already of the target class is returned as the same object.
        if( getClassType().isInstance( valueToTranslate ) ) {
          return valueToTranslate;
        }
        // Other Number subclasses are converted, for example Long 5 given to an Integer column
        // becomes Integer 5.
        return translateNumber( (Number)valueToTranslate );
      }
      return super.translateValue( valueToTranslate, tableColumn );
    }

    abstract Number translateNumber( Number valueToTranslate );
  }

  private static class NumericType extends AbstractNumberType
  {
    private NumericType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<BigDecimal> getClassType()
    {
      return BigDecimal.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.number";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      // A non-nullable NUMERIC column gets BigDecimal zero when left empty.
      return new BigDecimal( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new BigDecimal( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      // The conversion goes through the decimal string form, so the BigDecimal takes the value as written.
      return new BigDecimal( valueToTranslate.toString() );
    }
  }

  private static class IntegerType extends AbstractNumberType
  {
    private IntegerType( int _sqlType )
    {
      super( _sqlType );
    }

    /**
     * Integer kinds use their own edit panel instead of the decimal one that the base supplies.
     */
    @Override
    AbstractFormatEditPanel getFormatEditComponent()
    {
      return new IntegerFormatEditPanel();
    }

    @Override
    Class<Integer> getClassType()
    {
      return Integer.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.integer";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      return new Integer( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new Integer( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      // intValue narrows the value, so fractions are truncated and values outside int range wrap;
      // for example, Double 7.9 becomes 7.
      return new Integer( valueToTranslate.intValue() );
    }
  }

  private static class SmallintType extends AbstractNumberType
  {
    private SmallintType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    AbstractFormatEditPanel getFormatEditComponent()
    {
      return new IntegerFormatEditPanel();
    }

    @Override
    Class<Integer> getClassType()
    {
      // SMALLINT is carried as Integer, so getClassType matches an Integer input directly and a
      // Short input goes through translateNumber.
      return Integer.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.shortInteger";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      return new Integer( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new Integer( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      return new Integer( valueToTranslate.intValue() );
    }
  }

  private static class BigintType extends AbstractNumberType
  {
    private BigintType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    AbstractFormatEditPanel getFormatEditComponent()
    {
      return new IntegerFormatEditPanel();
    }

    @Override
    Class<Long> getClassType()
    {
      return Long.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.longInteger";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      return new Long( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new Long( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      // longValue truncates fractions, so Double 3.7 becomes Long 3.
      return new Long( valueToTranslate.longValue() );
    }
  }

  private static class FloatType extends AbstractNumberType
  {
    private FloatType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<Float> getClassType()
    {
      return Float.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.shortReal";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      return new Float( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new Float( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      // floatValue can lose precision; a Double such as 0.1 becomes the nearest float.
      return new Float( valueToTranslate.floatValue() );
    }
  }

  private static class DoubleType extends AbstractNumberType
  {
    private DoubleType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<Double> getClassType()
    {
      return Double.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.doubleReal";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      return new Double( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new Double( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      return new Double( valueToTranslate.doubleValue() );
    }
  }

  private static class RealType extends AbstractNumberType
  {
    private RealType( int _sqlType )
    {
      super( _sqlType );
    }

    /**
     * REAL is mapped to Double, the same class as DOUBLE, so both accept Double inputs unchanged.
     */
    @Override
    Class<Double> getClassType()
    {
      return Double.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.real";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      return new Double( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new Double( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      return new Double( valueToTranslate.doubleValue() );
    }
  }

  private static class DecimalType extends AbstractNumberType
  {
    private DecimalType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<BigDecimal> getClassType()
    {
      return BigDecimal.class;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.decimal";
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      return new BigDecimal( "0" );
    }

    @Override
    Object translateString( String stringToTranlate ) throws NumberFormatException
    {
      return new BigDecimal( stringToTranlate );
    }

    @Override
    Number translateNumber( Number valueToTranslate )
    {
      // Uses the decimal string form, as NumericType does, so Double 0.1 becomes BigDecimal 0.1
      // rather than its exact binary value.
      return new BigDecimal( valueToTranslate.toString() );
    }
  }

  /**
   * Covers BIT and BOOLEAN. Values are not formatted, and the text is read with Boolean.valueOf.
   */
  private static class BooleanType extends TableColumnType
  {
    private BooleanType( int _sqlType )
    {
      super( _sqlType );
    }

    @Override
    Class<Boolean> getClassType()
    {
      return Boolean.class;
    }

    @Override
    boolean isFormattable()
    {
      return false;
    }

    @Override
    boolean isStringType()
    {
      return false;
    }

    @Override
    boolean isNumberType()
    {
      return false;
    }

    @Override
    String getDescriptionPattern()
    {
      return "TableColumnType.boolean";
    }

    @Override
    AbstractFormatEditPanel getFormatEditComponent()
    {
      return null;
    }

    @Override
    Format createFormat( String formatPattern )
    {
      return null;
    }

    @Override
    Object translateImproperNullValue( Object valueToTranslate )
    {
      // A non-nullable boolean column rejects empty input instead of choosing true or false.
      throw new TypeCastException( Messages.getString( "TableColumnType.emptyValuesAreIllegalInColumn" ) );
    }

    @Override
    Object translateParsedObject( Object parsedObject, TableColumn tableColumn )
    {
      // Only "true", in any letter case, gives true; "1", "yes" or any other text gives false, and
      // a Boolean input gives its own value.
      return Boolean.valueOf( parsedObject.toString() );
    }
  }
}
