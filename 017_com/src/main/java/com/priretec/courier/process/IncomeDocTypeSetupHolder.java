package com.priretec.courier.process;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FolderType;
import com.priretec.ui.calendar.model.HolydayFactory;
import com.priretec.ui.timetable.TimeTable;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Описатель параметров задачи, регулирующей обработку входящих документов
 * указанного типа
 * Последовательность сохранения параметров
 *  0 - режим запуска (поштучно или списком), 1 - возвращать неверные, 2 - обрабатывать, 3 - архивировать,
 *  4 - принимать повторы, 5 - проверка определения типа, 6 - печатать, 7 - использовать календарь,
 *  8 - статус, 9 - тип папки
 *
 */
public class IncomeDocTypeSetupHolder {

  private DocType type;

  /**
   * Признак того, что проверку определения типа нужно произвести
   */
  private boolean performCheck = true;

  /**
   * Возвращать документы с неверно определенным типом
   */
  private boolean returnBad;
  /**
   * Обрабатывать этот тип документов
   */
  private boolean process = true;

  /**
   * Архивировать документы данного типа
   */
  private boolean archive = true;

  /**
   * Признак приема повторно отосланного документа
   */
  private boolean acceptRepeated;
  /**
   * Признак того, что нужно напечатать принятый документ
   */
  private boolean doPrint;

  /**
   * Признак того, что при определении времени активации задачи нужно
   * пользоваться производственным календарем
   */
  private boolean useHolidays;
  /**
   * Признак того, что обрабатывать документы нужно поштучно (один документ -
   * одна задача), или списком (все документы соответствующего типа в рамках
   * одной задачи)
   */
  private boolean oneByOne;

  private TimeTable timeTable;
  
  // Статус, в который переводится документ при принятии
  private transient DocState userDefinedState;
  // Тип папки, в которую переносится документ при принятии
  private transient FolderType userDefinedFolderType;


  IncomeDocTypeSetupHolder() {
    // Resolution comes from WorkTimeResolution, or 30 when the key is absent. A value TimeTable
    // rejects is logged and replaced by 30, so every holder has a time table.
    int p = ConfigProp.getDefaultConfig().getProperty("WorkTimeResolution", 30);
    try {
      timeTable =  new TimeTable(p);
    } catch(IllegalArgumentException ex) {
      Msg.message(Msg.ALERT, "Неверное значение в WorkTimeResolution (" + p + ')');
      timeTable =  new TimeTable(30);
    }
  }

  /**
   * A holder with a null type stands for the general incoming configuration, as toString shows.
   */
  IncomeDocTypeSetupHolder(DocType type) {
    this();
    this.type = type;
  }

  public DocType getType() {
    return type;
  }

  public boolean isPerformCheck() {
    return performCheck;
  }

  public boolean isReturnBad() {
    return returnBad;
  }
  public boolean isProcess() {
    return process;
  }
  public boolean isArchive() {
    return archive;
  }
  public boolean isAcceptRepeated() {
    return acceptRepeated;
  }
  public boolean isDoPrint() {
    return doPrint;
  }

  public DocState getUserDefinedState() {
    return userDefinedState;
  }

  public FolderType getUserDefinedFolderType() {
    return userDefinedFolderType;
  }

  public boolean isUseHolidays() {
    return useHolidays;
  }

  public boolean isOneByOne() {
    return oneByOne;
  }

  public void setPerformCheck(boolean value) {
    this.performCheck = value;
  }

  public void setReturnBad(boolean value) {
    this.returnBad = value;
  }

  public void setProcess(boolean value) {
    this.process = value;
  }

  public void setArchive(boolean value) {
    this.archive = value;
  }

  public void setAcceptRepeated(boolean value) {
    this.acceptRepeated = value;
  }

  public void setDoPrint(boolean dontPrint) {
    this.doPrint = dontPrint;
  }

  public void setUserDefinedState(DocState state) {
    userDefinedState = state;
  }

  public void setUserDefinedFolderType(FolderType fType) {
    userDefinedFolderType = fType;
  }

  public void setUseHolidays(boolean useHolidays) {
    this.useHolidays = useHolidays;
  }

  public void setOneByOne(boolean oneByOne) {
    this.oneByOne = oneByOne;
  }

  public TimeTable getTimeTable() {
    return timeTable;
  }

  public void setTimeTable(TimeTable timeTable) {
    this.timeTable = timeTable;
  }

  /**
   * Возвращает признак, нужно ли активировать задачу на обработку документов
   * такого типа в текущий момент времени
   */
  boolean isTimeToActivate() {
    boolean res = true;
    // The working-day check runs only when useHolidays is set; the time-of-day check always
    // applies.
    if (useHolidays) {
      res = HolydayFactory.getInstance().isWorkerDay(new Date());
    }
    return res && timeTable.isCurrentTimeSelected();
  }

  public String toString() {
    return type != null ? type.toString() : "Общая конфигурация обработки входящих";
  }

  /**
   * Восстановить состояние из заданного набора и префикса
   * @param prop set
   * @param part prefix in set for this object state
   */
  void restoreState(Properties prop, String part) {
    // A missing key gives null, the tokenizer throws, and every field keeps its current value.
    String cfg = prop.getProperty(part);
    try {
      // Tokens are read in the order saveState writes them. The first failing token stops reading,
      // so earlier fields are updated and later ones keep their previous values.
      StringTokenizer st = new StringTokenizer(cfg,COMMA_SEPARATOR);
      String first = st.nextToken();
      // первый элемент - режим запуска
      if (first.startsWith("RUN_")) {
        oneByOne = first.equals("RUN_ONE_BY_ONE");
      }
      // Boolean.valueOf yields false for anything other than "true" in any letter case, so a
      // garbled flag reads as false instead of stopping the read.
      returnBad = Boolean.valueOf(st.nextToken()).booleanValue();
      process = Boolean.valueOf(st.nextToken()).booleanValue();
      archive = Boolean.valueOf(st.nextToken()).booleanValue();
      acceptRepeated = Boolean.valueOf(st.nextToken()).booleanValue();
      performCheck = Boolean.valueOf(st.nextToken()).booleanValue();
      doPrint = Boolean.valueOf(st.nextToken()).booleanValue();
      useHolidays = Boolean.valueOf(st.nextToken()).booleanValue();
      userDefinedState = DocState.getDocStateBySystemName(st.nextToken());
      userDefinedFolderType = FolderType.getFolderType(Integer.parseInt(st.nextToken()));
    } catch (Exception ignore) {
        // Не прочитанные значения остаются прежними
    }
    // Значения по умолчанию для исключительных ситуаций
    if (userDefinedState == null) {
      // Applies whenever the state is still null after reading, whether the read failed or the
      // lookup found nothing.
      try {
        userDefinedState = DocState.getDocStateByID(5);
      } catch (Exception ex) {
        Msg.message(Msg.ALERT, "Не удалось загрузить статус");
        Msg.logStackTrace(ex);
      }
    }
    if (userDefinedFolderType == null) {
      try {
        userDefinedFolderType = FolderType.getFolderTypeBySystemName("Archive");
      } catch (Exception ex) {
        Msg.message(Msg.ALERT, "Не удалось загрузить тип папки 'Архив'");
        Msg.logStackTrace(ex);
      }
    }
    // The time table is rebuilt with the current resolution from the state stored under the
    // ".DAYS" key.
    String timeState = prop.getProperty(getTimeTableKey(part));
    timeTable = new TimeTable(timeTable.getTimeResolution(), timeState);
  }


  void saveState(Properties prop, String part) {
    // Field order must match restoreState. Every argument is passed as a string because
    // MessageFormat would print an Integer with grouping, e.g. 1234 as "1,234", adding a comma the
    // reader splits on. The state system name must not contain a comma. userDefinedState and
    // userDefinedFolderType must be non-null here.
    String strConfig = MessageFormat.format("{0},{1},{2},{3},{4},{5},{6},{7},{8},{9}",
        oneByOne ? "RUN_ONE_BY_ONE" : "RUN_LIST", Boolean.toString(returnBad), Boolean.toString(process),
        Boolean.toString(archive), Boolean.toString(acceptRepeated), Boolean.toString(performCheck),
        Boolean.toString(doPrint), Boolean.toString(useHolidays), userDefinedState.getSystemName(),
        Integer.toString(userDefinedFolderType.getDBID()));

    prop.setProperty(part, strConfig);
    prop.setProperty(getTimeTableKey(part), timeTable.toString());
  }

  private String getTimeTableKey(String part) {
    // For example, part "X" gives "X.DAYS".
    return new StringBuffer(part).append(".DAYS").toString();
  }

  /**
   * Holders are equal when their types are equal; an argument of another class gives false.
   */
  public boolean equals(Object other) {
    boolean result = false;
    try {
      IncomeDocTypeSetupHolder otherHolder = (IncomeDocTypeSetupHolder)other;
      result = otherHolder != null && (otherHolder.getType() == null
          ? this.getType() == null : otherHolder.getType().equals(this.getType()));
    } catch (ClassCastException cce) {
    }
    return result;
  }

  private final static String PATTERN = "{0},{1},{2},{3},{4},{5},{6},{7},{8},{9}";
  private final static String COMMA_SEPARATOR = ",";

}
