package ru.priretec.gz.tools.beans.filter;

import ru.priretec.gz.tools.beans.Bean;

/**
 * Основа фильтров бинов: хранит отображаемое имя фильтра.
 */
public abstract class AbstractFiler<T extends Bean> implements Filter<T> {

  private String name;

  protected AbstractFiler(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
