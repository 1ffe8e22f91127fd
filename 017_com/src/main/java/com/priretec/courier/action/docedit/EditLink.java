package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocContent;

import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/** внутренний элемент класса EditLinkGroup */
public class EditLink {
  private String fieldName;
  private String procName;
  private boolean onSave = false;
  private int when = 0;
  /**
   * позиция в редактируемом документе, куда установить фокус после выполения этой процедуры.
   * а если пусто то никуда.
   */
  private String nextFocusField;
  private IEditProc proc;

  /** информация где следует вызывать процедуру */
  private static final int ON_SAVE = 1;
  /**
   * Bit flags combined in "when". Each trigger must keep a distinct power of two.
   */
  private static final int ON_EDIT = 2;
  private static final int ON_FOCUSLOST = 4;
  private static final int ON_FOCUSGAIN = 8;
  private static final int ON_AFTER_SAVE = 16;
  private static final int ON_SELECT = 32;
  private static final int ON_SHOW = 64;
  private static final int ON_ACTIVATECONTENT = 128;

  /** список возможных значений вызова процедур */
  public static final String S_ON_SAVE = "OnSave";
  public static final String S_ON_AFTER_SAVE = "OnAfterSave";
  public static final String S_ON_EDIT = "OnEdit";
  public static final String S_ON_FOCUSLOST = "FocusLost";
  public static final String S_ON_FOCUSGAIN = "FocusGain";
  public static final String S_ON_SELECT = "OnSelectionChange";
  public static final String S_ON_SHOW = "OnShowHideComponent";
  public static final String S_ON_ACTIVATECONTENT = "OnActivateContent";

  private static Log logger = Log.getLogger(EditLink.class.getName());

  /** возвращает виртуальный код действия по тектовому представлению */
  public static int getCode(String s) {
    if (s.equalsIgnoreCase(EditLink.S_ON_SAVE)) {
      return EditLink.ON_SAVE;
    }
    else if (s.equalsIgnoreCase(EditLink.S_ON_EDIT)) {
      return EditLink.ON_EDIT;
    }
    else if (s.equalsIgnoreCase(EditLink.S_ON_FOCUSLOST)) {
      return EditLink.ON_FOCUSLOST;
    }
    else if (s.equalsIgnoreCase(EditLink.S_ON_FOCUSGAIN)) {
      return EditLink.ON_FOCUSGAIN;
    }
    else if (s.equalsIgnoreCase(EditLink.S_ON_AFTER_SAVE)) {
      return EditLink.ON_AFTER_SAVE;
    }
    else if (s.equalsIgnoreCase(EditLink.S_ON_SELECT)) {
      return EditLink.ON_SELECT;
    }
    else if (s.equalsIgnoreCase(EditLink.S_ON_SHOW)) {
      return EditLink.ON_SHOW;
    }
    else if (s.equalsIgnoreCase(EditLink.S_ON_ACTIVATECONTENT)) {
      return EditLink.ON_ACTIVATECONTENT;
    }

    // An unknown or differently named trigger maps to 0, which callAt never matches.
    return 0;
  }

  /** конструктор класса */
  EditLink(Map splist, String pkg, Element xlink) throws Exception
  {
    procName = xlink.getAttribute("sharedproc");
    // A non-empty "sharedproc" reuses one procedure instance from the shared map for every link
    // naming it. Otherwise each link creates and inits its own instance.
    if (procName.length() != 0) {
      proc = (IEditProc) splist.get(procName);
      if (proc == null) {
        throw new Exception("Неизвестное имя процедуры: " + procName);
      }
    }
    else {
      String p = xlink.getAttribute("package");
      // Without a "package" attribute the class is looked up in the root element's package.
      if (p.length() == 0) {
        p = pkg;
      }
      String className = p + "." + xlink.getAttribute("proc");
      proc = (IEditProc)Class.forName(className).newInstance();
      proc.init(xlink);
    }
    fieldName = xlink.getAttribute("field");
    nextFocusField = xlink.getAttribute("nextField");
    // This flag makes isOnSave true even when "when" lacks OnSave. callAt(ON_SAVE) still ignores
    // it.
    onSave = Boolean.valueOf(xlink.getAttribute("onSave")).booleanValue();

    createCallType(xlink.getAttribute("when"));
  }

  /** создает линк для таблицы на основе заданной процедуры для колонки */
  EditLink(IEditProc tableProc, String field, String swhen)
  {
    proc = tableProc;
    procName = tableProc.getClass().getName();
    fieldName = field;
    createCallType(swhen);
    // Table links never move focus after running.
    nextFocusField = "";
  }

  /** возвращает true если процедура вызывается перед записью */
  public boolean isOnSave() {
    // Uses a non-short-circuit OR; both operands are plain booleans, so the result is the same as
    // with ||.
    return ((when & ON_SAVE) != 0) | onSave;
  }

  /** возвращает true если процедура вызывается при редактировании поля */
  public boolean isOnEdit() {
    return (when & ON_EDIT) != 0;
  }

  /** возвращает true если процедура вызывается при выходе из поля */
  public boolean isOnFocusLost() {
    return (when & ON_FOCUSLOST) != 0;
  }

  /** возвращает true если процедура вызывается при входе в поле */
  public boolean isOnFocusgain() {
    return (when & ON_FOCUSGAIN) != 0;
  }

  /** возвращает true если процедура вызывается при заданном событии */
  public boolean callAt(int whenCall) {
    return (when & whenCall) != 0;
  }

  /** возвращает имя процедуры для вызова */
  public String getProcName() {
    return procName;
  }

  public String getFieldName() {
    return fieldName;
  }

  public IEditProc getProc() {
    return proc;
  }

  /** выполняет процедуру редактирования заданого документа */
  public void invoke(IEditActionAccess acc, DocContent dc, String swen)
  {
    invoke(acc, dc, new EditPosition(fieldName), swen);
  }

  public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos, String swen)
  {
    if (logger.isDebugEnabled()) {
      logger.finest("call field='" + fieldName + "' sharedProc='" + procName + "' when='" +
                    swen + "'");
    }
    // Extended procedures receive the full position. Others get only the field name from toString.
    if (proc instanceof IExtEditLink)
    {
        ((IExtEditLink)proc).invoke(acc, dc, pos);
    }
    else
    {
        proc.invoke(acc, dc, pos.toString());
    }
    // Focus moves only after the procedure has run, and only if nextField was given.
    if (nextFocusField.length() != 0) {
      acc.setFocusToField(nextFocusField);
    }
  }

  /** создает список виртуальных идентификаторов для вызова обработчика */
  private void createCallType(String types)
  {
    if (types == null || types.equals(""))
    {
      // With no trigger list a link runs on edit only.
      when = ON_EDIT;
      return;
    }

    for (StringTokenizer st = new StringTokenizer(types, "|"); st.hasMoreElements(); )
    {
      String s = st.nextToken().trim();
      // Example: "OnSave | FocusLost" gives 1 | 4 = 5. Tokens are trimmed and matched
      // case-insensitively.
      when |= getCode(s);
    }
  }
}
