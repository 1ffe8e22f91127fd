/*
 * Permission for one document type, named by the type's system name and carrying a single
 * read-only flag in place of an action list. Full access ("*") implies read-only access for the
 * same name, names are compared ignoring case, and such permissions are gathered in a
 * DocTypePermissionCollection.
 */
package com.priretec.courier.doc;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Locale;

/**
* Класс прав доступа к списку типов.
* По сути - это контейнер.
* Имя контейнера - идентификатор(мнемоника) типа документа
* Единственный класс действий - чтение все разрешено либо нет
* Если установлено <code>READ</code>, то все остальные действия запрещены
*
*/
public class DocTypePermission extends Permission {
  public static final String READ = "read";
  public static final String ALL  = "*";

  private boolean readOnly;
  private int typeDBID;

  public DocTypePermission(DocType _type, boolean _readOnly) {
    this(_type.getDBID(), _type.getSystemName(), _readOnly);
  }

  public DocTypePermission(int _typeDBID, String _systemName, boolean _readOnly) {
    super(_systemName);
    typeDBID = _typeDBID;
    readOnly = _readOnly;
  }

  /**
   * Actions are split on commas without trimming: "read" sets read-only, "*" clears it and stops
   * the scan. Example: "read,*" gives full access, "read, *" stays read-only, and a string with
   * neither leaves full access.
   */
  public DocTypePermission(String _typeId, String _actions) {
    super(_typeId);

    String[] actions = _actions.split(",");
    for (int i = 0; i < actions.length; i++) {
      if (actions[i].equals(READ)) {
        readOnly = true;
      } else if (actions[i].equals(ALL)) {
        readOnly = false;
        break;
      }
    }
  }

  public PermissionCollection newPermissionCollection() {
    return new DocTypePermissionCollection();
  }

  /**
  * this implies p
  */
  public boolean implies(Permission permission) {
    // Example: a full-access "Letter" implies a read-only "letter", but a read-only one does not
    // imply full access. Any other Permission class gives false.
    DocTypePermission p;
    try {
      p = (DocTypePermission)permission;
      if (!this.getName().equalsIgnoreCase(p.getName())) return false;
      return !this.readOnly || p.readOnly;
    } catch (ClassCastException ex) {
      return false;
    }
  }

  public int hashCode() {
    // The name is folded to one case before hashing so names equal under equalsIgnoreCase hash
    // alike.
    int nameHash = this.getName().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();

    return nameHash ^ Boolean.valueOf(readOnly).hashCode();
  }

  public boolean equals(Object obj) {
    DocTypePermission p;

    if (obj == null) return false;
    if (obj == this) return true;

    try {
      p = (DocTypePermission)obj;

      return this.getName().equalsIgnoreCase(p.getName()) &&
              this.readOnly == p.readOnly;
    } catch (ClassCastException ex) {
      return false;
    }
  }

  public String getActions() {
    return readOnly ? READ : ALL;
  }

  public DocType getDocType() {
    try {
      return DocType.getTypeForSystem(getName());
    } catch (EUnknownDocType ex) {
      return null;
    }
  }

  /** Идентификатор типа в базе; для прав, заданных мнемоникой, - по типу с этой мнемоникой (0 - нет такого). */
  public int getTypeDBID() {
    // The resolved id is stored, so the type lookup repeats only while it still yields 0.
    if (typeDBID == 0 && getDocType() != null)
      typeDBID = getDocType().getDBID();
    return typeDBID;
  }

  public boolean isReadOnlyAccess() {
    return readOnly;
  }
}
