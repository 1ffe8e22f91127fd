/*
 * Holds the archiving rule for a document type: how many days a document lives before archiving,
 * where its reference date comes from, and a list of state codes. isTimeToArchiveDoc gets a date
 * from getArchDate, adds livePeriod days, and compares the result with the current calendar.
 * getArchDate tries a text field parsed as dd.MM.yy, then a no-argument Date method called by
 * reflection, then the document's last-modify date; any failure at one step moves on to the next.
 */
package com.priretec.courier.doc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class ArchInfo {

    private static SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy");

    private int ID;
    private int docTypeID;
    private int livePeriod;
    private String dateField;
    /**
     * Bounds that validateYear applies to a parsed or reflected date; a year outside 1753..9999 is
     * rejected.
     */
    private int minYear = 1753;
    private int maxYear = 9999;
    private String dateAttrib;
    private int[] states;

    public ArchInfo() {
        // A new rule defaults to a seven-day live period.
        livePeriod = 7;
    }

  public int getID() {
      return ID;
  }

  public void setID(int ID) {
      this.ID = ID;
  }

  public int getDocTypeID() {
      return docTypeID;
  }

  public void setDocTypeID(int docTypeID) {
      this.docTypeID = docTypeID;
  }

  public int getLivePeriod() {
      return livePeriod;
  }

  /**
   * A null or empty string leaves the period unchanged; non-numeric text throws
   * NumberFormatException from parseInt.
   */
  public void setLivePeriod(String s) {
      if ((s != null) && (s.length() != 0)) {
          setLivePeriod(Integer.parseInt(s));
      }
  }

  public void setLivePeriod(int period) {
      livePeriod = period;
  }

  public String getDateField() {
      return dateField;
  }

  /**
   * A null or empty value is ignored, so this setter cannot clear a field that has already been
   * set.
   */
  public void setDateField(String field) {
      if ((field != null) && (field.length() != 0)) {
        dateField = field;
      }
  }

  public String getDateAttrib() {
      return dateAttrib;
  }

  public void setDateAttrib(String attrib) {
      if ((attrib != null) && (attrib.length() != 0)) {
        dateAttrib = attrib;
      }
  }

  public int[] getStates() {
      return states;
  }

  /**
   * Tokens that do not parse are skipped, so "1,x,3" gives {1,3}; a token with spaces, such as "
   * 2", also fails and is dropped. A blank string leaves states as it was, possibly null.
   */
  public void setStates(String s) {
      if ((s != null) && (s.length() != 0)) {
          StringTokenizer st = new StringTokenizer(s, ",");
          int[] dim = new int[st.countTokens()];
          int len = 0;
          while (st.hasMoreTokens()) {
              try {
                  dim[len] = Integer.parseInt(st.nextToken());
                  len++;
              }
              catch (NumberFormatException exc) {
              }
          }
          // Copies only the parsed values into an array of exactly that length.
          states = new int[len];
          for (int i = 0; i < len; i++) {
              states[i] = dim[i];
          }
      }
  }

  /**
   * Returns the current time minus livePeriod days; with the default of 7, that is one week ago.
   */
  public Date getTimeToArch() {
      Calendar cal = getCurrentCalendar();
      cal.add(Calendar.DATE, -livePeriod);

      return cal.getTime();
  }

    private Date validateYear(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int year = cal.get(Calendar.YEAR);
        if (year >= minYear && year <= maxYear) {
            return dt;
        }
        throw new IllegalArgumentException("Invalid date to archive: " + dt);
    }

    public Date getArchDate(Doc doc) {
        if (dateField != null) {
            try {
                // Any failure, such as a missing field, bad text or a year out of range, is
                // swallowed so the attribute step is tried next.
                return validateYear(df.parse(doc.getField(dateField).getValue()));
            } catch (Exception ignore) {}
        }
        if (dateAttrib != null) {
            try {
                // The null parameter types select a no-argument method named dateAttrib on Doc;
                // its result must be a Date, otherwise the cast fails and the fallback is used.
                return validateYear((Date) (docClass == null
                        ? (docClass = loadClass("com.priretec.courier.doc.Doc"))
                        : docClass).getMethod(dateAttrib, null).invoke(doc, null));
            } catch (Exception ignore) {}
        }
        // Final fallback when neither source is set or both fail.
        return doc.getLastModifyDate();
    }

    public boolean isTimeToArchiveDoc(Doc doc) {
        Date docDate = getArchDate(doc);
        Calendar docArchiveCalendar = Calendar.getInstance();
        docArchiveCalendar.setTime(docDate);
        // With livePeriod 7, a document dated the 1st at noon becomes due once the current time
        // passes the 8th at noon.
        docArchiveCalendar.add(Calendar.DATE, livePeriod);

        Calendar currentCalendar = ArchInfo.this.getCurrentCalendar();
        return docArchiveCalendar.before(currentCalendar);
    }

    /**
     * The single source of "now", used by both getTimeToArch and isTimeToArchiveDoc.
     */
    Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Caches the Doc class for the reflective call in getArchDate.
     */
    static Class docClass;

    static Class loadClass(String className) {
      Class c = null;
      try {
        c = Class.forName(className);
      }
      catch (ClassNotFoundException ex) {
        NoClassDefFoundError error = new NoClassDefFoundError();
        error.initCause(ex);
        throw error;
      }
      return c;
    }

}
