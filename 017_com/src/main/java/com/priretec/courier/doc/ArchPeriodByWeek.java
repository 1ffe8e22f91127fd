/*
 * Models a week-long archive period. init asks WeekPeriod for the bounds of the week that contains
 * a date and tags the period with "WEEK". getArchPeriodByWeek looks a stored period up by date
 * through the "ByDate" query. getCondition splices both bounds, formatted as yyyy.MM.dd, into a
 * configured SQL template.
 */
package com.priretec.courier.doc;

import com.priretec.util.calendar.WeekPeriod;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Недельный архивный период.
 * Границы недели, в которую входит дата, определяются классом WeekPeriod.
 */
public class ArchPeriodByWeek extends ArchPeriod {

  /**
   * In SimpleDateFormat patterns, W is the week of the month, and the quoted word is literal text.
   */
  private static final String SHOW_WEEK_PATTERN = "W 'Неделя' MMMM yyyy";

  /**
   * The same yyyy.MM.dd format parses the constructor's startDate and formats the bounds in
   * getCondition.
   */
  private static SimpleDateFormat DAY_F = new SimpleDateFormat("yyyy.MM.dd");
  
  static {
    registerQueryPrefix(ArchPeriodByWeek.class,"SubArchPeriod",true);
  }
  
  public static ArchPeriodByWeek getArchPeriodByWeek(Date date)
    throws SQLException {
    // The second parameter is the same "WEEK" tag that init stores in strID.
    Object parms[] = new Object[] {new Timestamp(date.getTime()), "WEEK"};
    // ArchPeriodManager treats an EDBException from this call as a missing period and then adds a
    // new one.
    return (ArchPeriodByWeek)getDBMSObject(ArchPeriodByWeek.class,
                                           "ByDate",
                                           parms
                                          );

  }

  /**
   * Конструктор по умолчанию.
   */
  public ArchPeriodByWeek() {
    super();
  }

  /**
   * To create new periods
   */
  public ArchPeriodByWeek(Date date) {
    super(date);
  }
  
  /**
   * startDate must match yyyy.MM.dd; otherwise parse throws ParseException before init runs,
   * leaving dateFrom and dateTo unset.
   */
  public ArchPeriodByWeek(String startDate, int docCount) throws ParseException {
    docs = docCount;
    Date day = DAY_F.parse(startDate);
    init(day);
  }
  
  protected void init(Date date) {
    WeekPeriod week = new WeekPeriod(date);
    dateFrom = week.getDateFrom();
    dateTo = week.getDateTo();
    strID = "WEEK";
  }

  /**
  * Возвращает условие по которому выбираются документы.
  * В условие входят дата начала и конца периода
  * из запроса ArchPeriod.WeekCondition.
  * @return String
  */
  public String getCondition() {
   String query = db.getQuery("ArchPeriod.WeekCondition");
   // The template needs two {...} placeholders; their contents are discarded. Example: "A>={x} AND
   // A<={y}" becomes "A>=" + from + " AND A<=" + to. With fewer braces, indexOf returns -1 and
   // substring throws.
   int bracket1 = query.indexOf('{');
   int bracket2 = query.indexOf('}');
   StringBuffer condition = new StringBuffer(query.substring(0, bracket1));
   condition.append(DAY_F.format(dateFrom));
   // The search for the second '{' starts after the first '}'.
   bracket1 = query.indexOf('{',bracket2);
   condition.append(query.substring(bracket2+1,bracket1));
   bracket2 = query.indexOf('}',bracket1);
   condition.append(DAY_F.format(dateTo));
   condition.append(query.substring(bracket2+1));
   return condition.toString();
  }

  /**
   * Шаблон отображения недельного периода.
   */
  protected String getShowPattern() {
    return SHOW_WEEK_PATTERN;
  }

}
