/*
 * Checks that a document field holds a valid date in a configurable pattern, dd.MM.yyyy by
 * default. checkDoc parses the value strictly, then formats the parsed date back and fails the
 * document unless that text matches the original, ignoring case. init can replace the pattern from
 * the format attribute.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Проверяет корректность даты
 */
public class CheckDate extends AbstractCheckProc {

  SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

  public CheckDate() {
    super("Проверка даты");
  }

  public void init(Element xnode) {
    super.init(xnode);
    String s = xnode.getAttribute("format").trim();
    if (s.length() != 0) setDateFormat(s);
  }

  public void checkDoc(DocContent doc) throws ECheckFailed {
    // Set on every check because setDateFormat creates a new, lenient formatter; non-lenient
    // parsing rejects dates such as 31.02.2020.
    df.setLenient(false);
    DocField docField = doc.getField(fieldName);
    String fieldValue = docField.getValue();
    boolean failed = dateParsingFailed(fieldValue);
    if (failed)
      fail(doc, fieldName);
  }

  private boolean dateParsingFailed(String fieldValue) {
    boolean failed;
    try {
        Date date = df.parse(fieldValue);
        String inverseString = getInverseString(date);
        // The round trip rejects text that the parser accepts but the pattern would not write. For
        // example, "1.2.2020" parses but formats as "01.02.2020", so it fails.
        failed = !fieldValue.equalsIgnoreCase(inverseString);
    } catch (ParseException e) {
        failed = true;
    }
    return failed;
  }

  private String getInverseString(Date date) {
      Calendar calendar = Calendar.getInstance();
      if (date != null) calendar.setTime(date);
      int year = createYear(calendar.get(Calendar.YEAR));
      calendar.set(Calendar.YEAR, year);
      return df.format(calendar.getTime());
  }

  
  /**
   * Years up to 50 gain 2000 and years 51 to 99 gain 1900, while others stay as they are; a parsed
   * year of 7 becomes 2007 before formatting.
   */
  private int createYear(int year)
  {
      int result = year;
      if (result <= 50) {
          result += 2000;
      } else if ((result < 100)&&(result > 50)) {
          result += 1900;
      }
      return result;
  }

  public String getDateFormat() {
    return df.toPattern();
  }

  public void setDateFormat(String pattern) {
    df = new SimpleDateFormat(pattern);
  }

}
