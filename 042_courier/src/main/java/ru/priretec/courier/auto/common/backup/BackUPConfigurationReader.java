/*
 * Reads a backup configuration XML with SAX and turns it into task objects and project objects.
 * Each task element creates a task from its className attribute. The param elements that follow
 * are collected in currentParams and handed to that task, after getParams converts them, when the
 * task element closes. Each project element becomes a Project built from its file attribute. Call
 * runParse first, then getTaskList and getProjectList; getParams is also used on its own to turn a
 * plain string map into task parameters.
 */
package ru.priretec.courier.auto.common.backup;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.backup.Project;
import ru.priretec.backup.task.AbstractTask;
import ru.priretec.backup.task.ITask;
import ru.priretec.clf.Log;

public class BackUPConfigurationReader extends DefaultHandler {

  private static final Log CLASS_LOGGER = Log.getLogger(BackUPConfigurationReader.class.getName());
  private static final String TAG_TASK = "task";
  private static final String TAG_PROJECT = "project";
  private static final String TAG_PARAM = "param";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_VALUE = "value";
  private static final String ATTR_FILE = "file";
  private static final String ATTR_CLASS_NAME = "className";
  /**
   * Strict day.month.year pattern, for example 05.03.2004 for 5 March 2004.
   */
  private static final String DATE_FORMAT = "dd.MM.yyyy";
  /**
   * Special param values that getDate replaces with the first day of the current year or month
   * instead of parsing them.
   */
  private static final String ATTR_CURRENT_YEAR = "CurrentYearBegin";
  private static final String ATTR_CURRENT_MONTH = "CurrentMonthBegin";
  private static final String MESSAGE = "Ошибка чтения файла конфигурации!";

  private List<ITask> taskList;
  private List<Project> projectList;
  /**
   * Task whose element is currently open; endElement gives it the parameters collected since its
   * start tag.
   */
  private ITask task;
  /**
   * Keyed by param name, so a repeated name keeps only its last value; cleared at each task start
   * tag.
   */
  private Map<String, String> currentParams;
  /**
   * One formatter per reader; SimpleDateFormat keeps state while parsing, so a reader should not
   * be shared between threads.
   */
  private SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);

  public BackUPConfigurationReader(){
    CLASS_LOGGER.fine("DATE_FORMAT= " + DATE_FORMAT);
    // Without this, 31.02.2004 would roll over to 2 March 2004 instead of being rejected.
    df.setLenient(false);
  }

  /**
   * Resets all collected state, so the same reader can parse again. Only a SAXParseException is
   * rewritten into an Exception carrying its line, system id and message; other failures leave as
   * SAXTools.parse throws them.
   */
  public void runParse(InputStream is) throws Exception {
    taskList = new ArrayList<ITask>();
    projectList = new ArrayList<Project>();
    currentParams = new HashMap<String, String>();
    try {
      SAXTools.parse(false, this, is);
    } catch (SAXParseException e) {
      Msg.logStackTrace(e);
      throw new Exception("** Parsing error"
                                    + ", line " + e.getLineNumber()
                                    + ", uri " + e.getSystemId()
                                    + "   " + e.getMessage());
    }
  }

  public List<ITask> getTaskList(){
    return taskList;
  }

  public List<Project> getProjectList(){
    return projectList;
  }

  public void startElement (String uri, String localName, String name,
                            Attributes attrs) throws SAXException
  {
    // Tags are matched on the lowercased qualified name, so Task and TASK match too; unknown tags
    // are ignored.
    String lowerCaseName = name.toLowerCase();

    try{
      if (lowerCaseName.equals(TAG_TASK)){
        task = AbstractTask.getInstance(attrs.getValue(ATTR_CLASS_NAME));
        CLASS_LOGGER.fine("new Task created");
        // Drops params left over from the previous task so they are not applied to this one.
        currentParams.clear();
        taskList.add(task);
      } else if (lowerCaseName.equals(TAG_PROJECT)){
        // A missing file attribute makes new File(null) throw, and that is wrapped below like any
        // other failure.
        projectList.add(new Project(new File(attrs.getValue(ATTR_FILE))));
        CLASS_LOGGER.fine("new Project created");
      } else if (lowerCaseName.equals(TAG_PARAM)){
        String paramName = attrs.getValue(ATTR_NAME);
        String paramValue = attrs.getValue(ATTR_VALUE);
        currentParams.put(paramName, paramValue);
        CLASS_LOGGER.fine("add new params: "+paramName+ "= " + paramValue);
      }
    }catch(Exception e){
      // Failures here, including any thrown by AbstractTask.getInstance, reach the parser as a
      // SAXException with the common message and the original cause.
      throw new SAXException(MESSAGE, e);
    }
  }

 public void endElement(String uri, String localName, String name)
                                                        throws SAXException{
    String lowerCaseName = name.toLowerCase();
    // Params are converted only when a task closes; project and param end tags do nothing.
    if (lowerCaseName.equals(TAG_TASK)){
      Map<String, Object> params = getParams(currentParams);
      task.setParams(params);
      CLASS_LOGGER.fine("parameters set");
    }
 }

  /**
   * Copies every entry and converts by key: BEGIN_PERIOD and END_PERIOD values become Dates
   * through getDate, orgList becomes a list of Org, and all other values stay strings. Example:
   * {orgList=A;B, mode=x} yields a two-org list for orgList and the string x for mode.
   */
  public Map<String, Object> getParams(Map<String, String> pCurrentParams)
                                                      throws SAXException{
    CLASS_LOGGER.fine("getParams()");
    Map<String, Object> params = new HashMap<String, Object>();
    for(Map.Entry<String, String> entry : pCurrentParams.entrySet()){
      String key = entry.getKey();
      Object value = entry.getValue();
      if (key.equals(AbstractTask.BEGIN_PERIOD) ||
          key.equals(AbstractTask.END_PERIOD)){
        value = getDate((String) value);
      } else if (key.equals("orgList")) {
        value = getOrgList(entry.getValue());
      }
      CLASS_LOGGER.fine(key + "= " + value);
      params.put(key, value);
    }
    return params;
  }

  /**
   * A null or empty value means every local org followed by every external org; otherwise the
   * value names the selected orgs.
   */
  private List<Org> getOrgList(String value) throws SAXException {
    try {
      List<Org> result = getAllOrgsList();
      if (value != null && value.length() != 0) {
        result = getSelectedOrgList(value);
      }
      return result;
    } catch (Exception e) {
      throw new SAXException(MESSAGE, e);
    }
  }

  private List<Org> getSelectedOrgList(String value) throws Exception {
    List<Org> result = new ArrayList<Org>(2);
    // Semicolon-separated system names; StringTokenizer skips empty tokens, so A;;B produces
    // lookups for A and then B.
    StringTokenizer st = new StringTokenizer(value, ";");
    while (st.hasMoreTokens()) {
      String orgSystemName = st.nextToken();
      CLASS_LOGGER.fine("orgSystemName= " + orgSystemName);
      result.add(Session.getCoreManager().getOrgManager().
                 getOrgBySystemName(orgSystemName));
    }
    return result;
  }

  private List<Org> getAllOrgsList() throws EDBException {
    List<Org> result = new ArrayList<Org>();
    result.addAll(Session.getCoreManager().getOrgManager().
                  getLocalOrgList());
    result.addAll(Session.getCoreManager().getOrgManager().
                  getExternalOrgList());
    return result;
  }

  /**
   * The value must not be null. CurrentYearBegin gives 1 January and CurrentMonthBegin the 1st of
   * the current month, both keeping the current time of day. An empty string gives the current
   * moment. Anything else is parsed strictly as dd.MM.yyyy, giving midnight of that day.
   */
  private Date getDate(String value) throws SAXException {
    CLASS_LOGGER.fine("get Date from " + value);
    Date date = new Date();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    if (value.equals(ATTR_CURRENT_YEAR)){
      calendar.set(Calendar.MONTH, 0);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      date = calendar.getTime();
    }else if (value.equals(ATTR_CURRENT_MONTH)){
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      date = calendar.getTime();
    }else{
      if (value.length() != 0){
        try{
          date = df.parse(value);
        }catch(ParseException ex) {
          throw new SAXException("Неверный формат даты: " + value, ex);
        }
      }
    }
    return date;
  }

  /**
   * Manual check of strict parsing: 31.02.2004 is rejected, so the catch branch logs the date
   * format error.
   */
  public static void main(String[] args){
    BackUPConfigurationReader reader = new BackUPConfigurationReader();
    try{
      Date date = reader.getDate("31.02.2004");
      CLASS_LOGGER.fine("date = " + date);
    } catch (SAXException e) {
      String message = e.getMessage();
      CLASS_LOGGER.warning(message, e);
    }
  }
}
