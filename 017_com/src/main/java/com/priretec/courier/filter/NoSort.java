package com.priretec.courier.filter;

/**
 *   Сортировка не нужна.
 */          
public class NoSort extends DocComparator {

  public NoSort() {
    // Set through setName, so the name is trimmed and a "name" change event fires.
    setName("Без сортировки");
  }

  /**
   * Функция сравнения двух объектов.
   * @param o1 - первый объект сравнения.
   * @param o2 - второй объект сравнения.
   * @return - всегда 0.
   */
  public int compare(Object o1, Object o2) {
    // Нам всё равно, все записи одинаково хороши.
    return 0;
  }

  /**
   * Проверка двух объектов на равенство.
   * @param o - объект вторым членом равенства.
   * @return - true равны, false не равны;
   */
  public boolean equals (Object o) {
    // NoSort has no state, so every NoSort instance equals every other.
    if (o instanceof NoSort) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Сравнение с другим объектом.
   * @param o - другой объект.
   * @return - всегда -1.
   */
  public int compareTo(Object o) {
    // Both branches return -1, so NoSort orders before any argument, including another NoSort.
    if (o instanceof DocComparator) {
      return -1;
    } else {
      return -1;
    }
  } 
  
}
