/*
 * Swing list model over named objects that displays and selects them by name. current holds the
 * selected name and select holds the matching object, both resolved against items. Subclasses fill
 * items and then call init.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.filter.INamedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

public abstract class NamesListModel extends AbstractListModel
{
  protected List items = new ArrayList();
  /**
   * Can hold a name that is absent from items when items is empty, because setSelectedItem keeps
   * the name it was given.
   */
  protected Object current = null;
  protected INamedObject select = null;
  // Вызывается из конструкторов наследников
  protected void init()
  {
    Collections.sort(items);
    // Selects the first entry after sorting; on an empty list nothing is selected.
    setSelectedItem(0);
  }
  public Object getElementAt(int index)
  {
    // The combo box shows names and passes names back, so getSelectedItem and setSelectedItem also
    // deal in strings.
    return ((INamedObject)items.get(index)).getName();
  }
  // Выбрать по номеру
  public void setSelectedItem(int indx)
  {
    if (indx >= 0 && indx < items.size())
      setSelectedItem(((INamedObject)items.get(indx)).getName());
  }
  // Возвращаем текущий объект
  public Object getCurrentItem()
  {
    return objectForName((String)current);
  }
  // Возвращаем имя выбранного объекта
  public Object getSelectedItem()
  {
    return current;
  }
  public INamedObject getObject()
  {
    return select;
  }
  public int getSize()
  {
    return items.size();
  }
  // Возвращает объект с указанным именем, иначе null
  public INamedObject objectForName(String name)
  {
    if (name != null)
      for (int i = 0; i < items.size(); i++)
      {
        INamedObject item = (INamedObject)items.get(i);
        if (name.equals(item.getName()))
          return item;
      }
    return null;
  }
  public boolean contain(String name)
  {
    return objectForName(name) != null;
  }
  // Выбрать из всех имеющихся
  public void setSelectedItem(Object item)
  {
    current = item;
    // The cast means that only String names or null are accepted here.
    select = objectForName((String)item);
    // Выбираем 0-й если item пуст
    if (select == null)
      setSelectedItem(0);
    fireContentsChanged(this, -1, -1);
  }
  public Object removeItem(Object name)
  {
    Object item = objectForName((String)name);
    if (item != null)
    {
      items.remove(item);
      fireContentsChanged(this, -1, -1);
    }
    return item;
  }
  public void addItem(Object item)
  {
    if (item == null)
      return;
    // Вставляем после элемента ничего - который 0-й
    items.add(1, item);
    fireContentsChanged(this, -1, -1);
  }
  public List getAllItems()
  {
    return items;
  }
}
