package com.priretec.courier.ext.okdp;

import com.priretec.util.DBMS;

import java.util.List;
import java.util.regex.Pattern;

import ru.priretec.clf.Log;

public abstract class ExtData {

  protected Log logger = Log.getLogger(getClass().getName());
  
  protected String code;
  protected String owner;
  protected String name;
  protected String info;
  protected int type;
  protected boolean leaf;
  protected int webDepth;

  private Pattern pattern;

  public abstract String getTypeName(int typeId);
  public abstract int getType(String typeName);

  public String getTypeName() {
    return getTypeName(getType());
  }

  public String getCode() {
    return code;
  }

  public String getOwner() {
    return owner;
  }

  public String getName() {
    return name;
  }

  public String getInfo() {
    return info;
  }

  public int getType() {
    return type;
  }

  public boolean isLeaf() {
    return leaf;
  }

  public int getWebDepth() {
    return webDepth;
  }

  public void setCode(String newCode) {
    code = newCode;
  }

  public void setOwner(String newOwner) {
    owner = newOwner;
  }

  public void setName(String newName) {
    name = newName;
  }

  public void setInfo(String newName) {
    info = newName;
  }

  public void setType(int newType) {
    type = newType;
  }

  public void setLeaf(boolean newLeaf) {
    leaf = newLeaf;
  }

  public void setWebDepth(int newWebDepth) {
    webDepth = newWebDepth;
  }

  /**
   * The like flag shares the leaf field, so a mask with setLikeCode(true) also reports isLeaf()
   * true.
   */
  public void setLikeCode(boolean like) {
    leaf = like;
  }

  public boolean isLikeCode() {
    return leaf;
  }

  protected abstract ExtData createSeachModel();
  public ExtData getSearchModel() {
    // A leaf has no search model.
    if (isLeaf()) {
      return null;
    }
    return createSeachModel();
  }

  public abstract List<ExtData> search(DBMS db, ExtData mask);
  public abstract List<ExtData> loadTree(DBMS db);

  @Override
  public boolean equals(Object v) {
    if (v == null || !(v instanceof ExtData)) {
      return false;
    }
    if (v == this) {
      return true;
    }
    ExtData data = (ExtData)v;
    // Equality uses type, leaf, code, owner and name only; info, webDepth and pattern are ignored.
    boolean rc = type == data.type && leaf == data.leaf;
    if (rc) rc = compareText(code, data.code);
    if (rc) rc = compareText(owner, data.owner);
    if (rc) rc = compareText(name, data.name);
    return rc;
  }

  protected boolean compareText(String a, String b) {
    return a != null ? a.equals(b) : b == null;
  }

  /**
   * Ищет значение параметра ("тип.параметр") в данном элементе, затем в элементах listTree.
   * Пустой тип означает тип данного элемента.
   */
  public String getProperty(String part, List<ExtData> listTree) {
    // part must contain a dot; without one, substring(0, -1) throws. An empty type, as in ".code",
    // means this element's type.
    int point = part.indexOf(".");
    String typeName = part.substring(0, point);
    String param = part.substring(point + 1);
    if (typeName == null || typeName.length() == 0) typeName = getTypeName();

    String s;
    // This element is checked first, then listTree in order. The first non-null value wins, and ""
    // is returned if none is found. A null name or info counts as not found.
    if ((s = getValueFromElement(typeName, param)) != null) {
      return s;
    }
    if (listTree != null) {
      for (ExtData data : listTree) {
        if ((s = data.getValueFromElement(typeName, param)) != null) {
          return s;
        }
      }
    }
    return "";
  }

  /**
   * Как getProperty, но пока значение пусто - повторяет поиск для предыдущего уровня типа.
   */
  public String getPropertyApproximate(String part, List<ExtData> listTree) {
    int point = part.indexOf('.');
    String typeName = part.substring(0, point);
    String param = part.substring(point + 1);
    String value = getProperty(part, listTree);
    // The search steps down one type id at a time. It stops only when a value is found or
    // getTypeName gives null or empty text.
    while (value.length() == 0 && typeName != null && typeName.length() > 0) {
      typeName = getTypeName(getType(typeName) - 1);
      part = typeName + "." + param;
      value = getProperty(part, listTree);
    }
    return value;
  }

  private String getValueFromElement(String type, String param) {
    if (getTypeName().equalsIgnoreCase(type)) {
      // Only the code goes through the translateCode hook; value and info are returned raw.
      if ("code".equalsIgnoreCase(param)) return translateCode(getCode());
      if ("value".equalsIgnoreCase(param)) return getName();
      if ("info".equalsIgnoreCase(param)) return getInfo();
    }
    return null;
  }

  protected String translateCode(String value) {
    return value;
  }

  public String getPattern() {
    return pattern != null ? pattern.pattern() : null;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern != null ? Pattern.compile(pattern) : null;
  }

  protected boolean isAvailableCode() {
    // With no pattern, every code is available. find() accepts a match anywhere in the code, and
    // the code must not be null once a pattern is set.
    return pattern != null ? pattern.matcher(code).find() : true;
  }
}
