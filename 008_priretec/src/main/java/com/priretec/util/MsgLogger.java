/*
 * Adapts the logger interface to the global Msg level. Importance values map to Msg levels through
 * a fixed table, and levels map back through a switch. Each instance keeps only its name and a
 * cached Importance, so setting importance on any instance changes output for every Msg user.
 */
package com.priretec.util;

import java.util.HashMap;
import java.util.Map;

import ru.priretec.clf.GenericLogger;
import ru.priretec.clf.Importance;

/**
 *
 * Реализация GenericLogger для класса Msg. Фактически является обёрткой,
 * конвертирующей Importance в уровень фильтрации Msg и вызывающей
 * соответствующие методы Msg.
 *
 */
public class MsgLogger implements GenericLogger {
  private Importance _imp = null;
  private boolean _cached = true;
  /**
   * Several fine importances share DEBUG, so mapping back loses detail: FINEST becomes DEBUG and
   * comes back as FINE.
   */
  private static final Map<Importance, Integer> impMap = new HashMap<Importance, Integer>();
  private String name;

  static {
    impMap.put(Importance.FINEST, Msg.DEBUG);
    impMap.put(Importance.FINER, Msg.DEBUG);
    impMap.put(Importance.FINE, Msg.DEBUG);
    impMap.put(Importance.CONFIG, Msg.DEBUG);
    impMap.put(Importance.INFO, Msg.DIAGNOSTIC);
    impMap.put(Importance.WARNING, Msg.WARNING);
    impMap.put(Importance.SEVERE, Msg.ALERT);
  }

  public void initLogger(String loggerName) {
    name = loggerName;
    _imp = level2i(Msg.getMsgLevel());
  }

  @Override
  public String getName() {
    return name;
  }

  public void clearCache() {
    _cached = false;
  }

  /**
   * Writes the shared Msg level first. _imp keeps the exact value passed, so getImportance returns
   * FINEST after setImportance(FINEST) until clearCache runs.
   */
  public void setImportance(Importance imp) {
    Msg.setMsgLevel(i2Level(imp));
    _imp = imp;
  }

  public boolean isDebugEnabled() {
    return Msg.getMsgLevel() == Msg.DEBUG;
  }

  public boolean isInfoEnabled() {
    return Msg.getMsgLevel() == Msg.DIAGNOSTIC || Msg.getMsgLevel() == Msg.DEBUG;
  }

  /**
   * Example: at WARNING (2), SEVERE maps to 1 and is enabled, while INFO maps to 3 and is not.
   */
  public boolean isEnabledFor(Importance importance) {
    return i2Level(importance) <= Msg.getMsgLevel();
  }

  /**
   * Returns null until initLogger or setImportance runs, since _cached starts true.
   */
  public Importance getImportance() {
    if (!_cached) {
      _cached = true;
      _imp = level2i(Msg.getMsgLevel());
    }
    return _imp;
  }

  public void log(Importance imp, String msg) {
    int level = i2Level(imp);
    Msg.message(level, msg);
  }

  /**
   * An unknown or null importance falls back to ALERT.
   */
  private int i2Level(Importance imp) {
    Integer value = impMap.get(imp);
    return value != null ? value.intValue() : Msg.ALERT;
  }

  private static Importance level2i(int level) {
    switch (level) {
      case Msg.DEBUG: {
        return Importance.FINE;
      }

      case Msg.DIAGNOSTIC: {
        return Importance.INFO;
      }

      case Msg.WARNING: {
        return Importance.WARNING;
      }

      case Msg.ALERT: {
        return Importance.SEVERE;
      }

      // SILENT and any out-of-range level become CONFIG.
      default: {
        return Importance.CONFIG;
      }
    }
  }
}
