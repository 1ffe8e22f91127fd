/*
 * Builds document comparators from XML filter elements and lists the comparator definition files
 * kept in a configured directory. The single shared instance needs init to run first, because init
 * resolves and creates the directory. After that, getComparatorList reads each file with the
 * comparator extension into a DocComparator. loadComparator and setComparatorValues read the
 * field, condition, type and docType attributes and turn the condition symbol into an integer
 * code. Both pass the element's text to createValue, which first tries a java.lang or java.math
 * String constructor and otherwise looks the text up through the session's organisation, user,
 * state or document type managers.
 */
package com.priretec.courier.filter;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.courier.manager.StateManager;
import com.priretec.courier.manager.UserManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.xml.XMLTools;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ComparatorFactory
{
  /**
   * Eagerly created; the private constructor keeps this the only instance.
   */
  private static final ComparatorFactory ourInstance = new ComparatorFactory();

  public static ComparatorFactory getInstance() {
    return ourInstance;
  }

  private ComparatorFactory() {
  }

  private static final String COMPARATOR_KEY = "Comparators";

  /**
   * Stays null until init runs, so getComparatorList depends on init having been called.
   */
  private String comparatorPath;

  public void init(ConfigProp props)
  {
    // The default is a relative path, so it is resolved against the process working directory.
    String dirName = props.getProperty(COMPARATOR_KEY, "config/DocComparator");
    if( dirName != null ) {
      File dir = new File(dirName);
      if (!dir.exists()) {
        // mkdirs also creates any missing parent directories.
        dir.mkdirs();
      }
      comparatorPath = dir.getAbsolutePath();
    }
  }
  
  public String getPath() {
    return comparatorPath;
  }

  public List<DocComparator> getComparatorList()
  {
    List<DocComparator> result = new ArrayList<DocComparator>();

    // listFiles returns null when the path is not a readable directory, which the check below
    // handles.
    File[] list = (new File(getPath())).listFiles(
      new ObjectFilenameFilter("." + DocComparator.EXTENSION));

    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        // Each file gets its own try, so one unreadable file is logged and skipped without
        // dropping the others.
        try {
          result.add(new DocComparator(list[i]));
        }
        catch (Exception ex) {
          Session.getSession().getLogger().severe("Ошибка чтения файла "+list[i],ex);
        }
      }
    }
    return result;
  }

  /**
   * Only the file name is lowercased, not ext, so an extension containing uppercase letters would
   * never match.
   */
  class ObjectFilenameFilter implements FilenameFilter
  {
    private String ext;

    ObjectFilenameFilter(String _ext)
    {
      super();
      ext = _ext;
    }

    public boolean accept(File dir,String name)
    {
      return (name.toLowerCase().endsWith(ext));
    }
  }

  /**
   * Returns null when the field attribute is missing or blank, since DOM getAttribute yields an
   * empty string for a missing attribute. The condition attribute must be non-empty, because
   * charAt(0) throws on an empty string.
   */
  public IComparator loadComparator(Element element) throws Exception
  {
    String field = element.getAttribute("field").trim();

    IComparator result = null;

    if( field.length() > 0 ) {
      if ("AllDocuments".equals(field)) {
        // AllDocuments ignores every other attribute of the element.
        result = new AllComparator();
      }
      else {
        // createValue gets the field before it is rewritten below, so a field starting with
        // getType still forces a document type lookup there.
        Object value = createValue(field, element);
        String condition = element.getAttribute("condition").trim();
        String type = element.getAttribute("type").trim();

        String docType = element.getAttribute("docType").trim();
        // For example, a field of getTypeFoo becomes getType, and the docType attribute is
        // overridden with a fixed value.
        if( field.startsWith("getType") ) {
          docType = "Атрибут";
          field = "getType";
        }

        // Only the exact type value selects ValueComparator; any other type, including an empty
        // one, selects FieldComparator.
        if( type.equals("value") ) {
          result = new ValueComparator(field, mapCharToCondition(condition.charAt(0)), value, docType);
        }
        else {
          result = new FieldComparator(field, mapCharToCondition(condition.charAt(0)), value, docType);
        }
      }
    }
    return result;
  }

  /**
   * Symbols are <, >, ?, ~, &, *
   */
  public int mapCharToCondition(char ch)
  {
    int result;
    switch (ch)
    {
      case '<': {
        result = -1;
        break;
      }
      case '>': {
        result = 1;
        break;
      }
      case '?': {
        result = 2;
        break;
      }
      case '~': {
        result = 3;
        break;
      }
      case '&': {
        result = 4;
        break;
      }
      case '*': {
        result = 5;
        break;
      }
      default: {
        result = 0;
      }
    }

    return result;
  }

  /**
   * Unlike loadComparator, this passes the type attribute rather than a field name to createValue.
   * The getOrg, getOwner, getState and getType shortcuts therefore apply only if type holds one of
   * those names.
   */
  public void setComparatorValues(Element comparatorValues, IComparator comparator) throws Exception
  {
    String condition = comparatorValues.getAttribute("condition").trim();
    String docType = comparatorValues.getAttribute("docType").trim();
    String type = comparatorValues.getAttribute("type").trim();

    Object value = createValue(type,comparatorValues);

    comparator.setDocType(docType);
    comparator.setSource(value);
    comparator.setCondition(mapCharToCondition(condition.charAt(0)));
  }

  /**
   * return "" if empty string contains
   */
  protected Object createValue(String field, Element element) throws Exception
  {
    String typeData   = element.getAttribute("dataType");
    String value = XMLTools.getNodeText(element).trim();

    if( field.startsWith("getType") ) {
      typeData = "DocType";
    }

    // Text that is not day.month.year is returned unchanged as a String; an empty text returns an
    // empty String.
    if( typeData.equals("Date") ) {
      if( value.equals("") ) return "";
      SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
      try {
        return df.parse(value);
      }
      catch (Exception ignore) {}
      return value;
    }
    else { // try get simple type
      Class valueClass = null;
      
      Object result = null;
      try {
        // For example, a dataType of Integer builds java.lang.Integer from the text. An empty or
        // unknown dataType makes Class.forName fail and sends control to the lookup branch below.
        if( typeData.equals("BigDecimal") ) valueClass = Class.forName("java.math."+typeData);
        else
          valueClass = Class.forName("java.lang." + typeData);

        Constructor constructor = valueClass.getDeclaredConstructor(
          new Class[]{java.lang.String.class});
        Object[] arg = new String[]{value};
        try {
          // If the constructor rejects the text, such as Integer with letters, the error is logged
          // and the raw text is returned at the end, without trying the lookups.
          return constructor.newInstance(arg);
        }
        catch (Exception ex) {
          Session.getSession().getLogger().info("Ошибка получения базового типа", new Object[]{ex});
        }
      }
      catch (Exception simpleTypeEx) {
        try {
          if( "Org".equals(typeData) || "getOrg".equals(field) ) {
            try {
              // Numeric text is treated as an organisation id. Other text is tried as a system
              // name, then matched against local and then external organisations by system name or
              // display name.
              int orgID = Integer.parseInt(value);
              result = Session.getCoreManager().getOrgManager().getOrg(orgID);
            }
            catch (NumberFormatException ex) {
              try {
                result = Session.getCoreManager().getOrgManager().getOrgBySystemName(value);
              }
              catch (EDBException edb) {
                for (LocalOrg localOrg : Session.getCoreManager().getOrgManager().getLocalOrgList()) {
                  if( localOrg.getSystemName().equals(value) || localOrg.getName().equals(value) ) {
                    result = localOrg;
                    break;
                  }
                }
                if(result == null) {
                  for (ExternalOrg externalOrg : Session.getCoreManager().getOrgManager().getExternalOrgList()) {
                    if( externalOrg.getSystemName().equals(value) || externalOrg.getName().equals(value) ) {
                      result = externalOrg;
                      break;
                    }
                  }
                }
              }
            }
          }
          else if( "User".equals(typeData) || "getOwner".equals(field) ) {
            UserManager mngr = Session.getCoreManager().getUserManager();
            try {
              // If no user has this system name, every user is scanned and matched by system name
              // or display name.
              result = mngr.getUserBySystemName(value);
            }
            catch (EDBObjectNotFound edb) {
              for (User user : mngr.getUserList()) {
                if( user.getSystemName().equals(value) || user.getName().equals(value) ) {
                  result = user;
                  break;
                }
              }
            }
          }
          else if( "DocState".equals(typeData) || "getState".equals(field) ) {
            StateManager mngr = Session.getCoreManager().getStateManager();
            try {
              // Numeric text is a state id; other text is matched against each state's system name
              // or display name.
              int stateID = Integer.parseInt(value);
              result = mngr.getDocStateByID(stateID);
            }
            catch (NumberFormatException ex) {
              for (DocState docState : mngr.getDocStateList()) {
                if( docState.getSystemName().equals(value) || docState.getName().equals(value) ){
                  result = docState;
                  break;
                }
              }
            }
          }
          else if( "DocType".equals(typeData) || field.startsWith("getType") ) {
            DocTypeManager mngr = Session.getCoreManager().getDocTypeManager();

            List<DocType> list = mngr.getFullTypeList();
            for (DocType docType : list) {
              // The system name is compared ignoring case, while the display name must match
              // exactly.
              if( docType.getSystemName().equalsIgnoreCase(value) || docType.getName().equals(value) )  {
                result = docType;
                break;
              }
            }
          }
        }
        catch (SQLException ex) {
          Session.getSession().getLogger().warning("Ошибка базы данных", ex);
        }

        if( result != null )
          return result;

        String msg = "Не удается получить значение для типа "+typeData+" по параметру <"+value+">";

        Session.getSession().getLogger().warning(msg);

        // When no lookup matches, callers receive the trimmed text as a String instead of a domain
        // object.
        return value;
      }

      return value;
    }
  }

}
