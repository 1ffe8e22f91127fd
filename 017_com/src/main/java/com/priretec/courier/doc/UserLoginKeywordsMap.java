package com.priretec.courier.doc;

import java.util.HashMap;

/**
 * Карта ключевых слов, возвращающая имя входа пользователя по ключу "UserLoginName"
 */
public class UserLoginKeywordsMap extends HashMap<Object,Object> {
  private static final long serialVersionUID = 8430791581746467207L;
  private String loginName;

  public UserLoginKeywordsMap(String loginName) {
    this.loginName = loginName;
  }

  /**
   * "UserLoginName" always returns the constructor value, even if put() stored another value under
   * that key. Only get is overridden, so containsKey and iteration do not see it.
   */
  public Object get(Object key) {
    if ("UserLoginName".equals(key))
      return loginName;
    else
      return super.get(key);
  }
}
