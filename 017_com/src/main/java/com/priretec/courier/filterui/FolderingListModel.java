/*
 * Keeps every loaded object in allItems and shows in items only those that fit the current folder
 * type, sorted. Selection works by name: each folder's database id maps in foldersObject to the
 * name chosen there, so selectFolder can restore it, and saveState and restoreState store that map
 * as properties. Adding, copying, renaming and removing write or delete SavedObject files and then
 * rebuild items. setData replaces both lists without sorting or selecting until itemsForFolder
 * runs again.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.filter.FolderedObject;
import com.priretec.courier.filter.INamedObject;
import com.priretec.courier.filter.NamedObject;
import com.priretec.courier.filter.SavedObject;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ComboBoxModel;

// Внимание!
// При клонировании моделей не стоит заботиться об обнавлении листнеров!
// Поведение FolderingListModel не определенно до начальной инициализации!
public abstract class FolderingListModel extends NamesListModel implements ComboBoxModel
{
  /**
   * Keys are Integer folder ids and values are the names of the selected objects.
   */
  protected Hashtable foldersObject = new Hashtable();  // Какой объект выбран для папки
  /**
   * Stays -1 until the first selectFolder, so selections made before then are stored under -1.
   */
  protected Integer folderId = new Integer(-1);         // id текущей папки
  protected List allItems = null;                       // Все предлагаемые объекты
  protected String currFolder = null;                   // Текущая папка

  private static final String COPY = "(Копия";
  public FolderingListModel(List list)
  {
    // allItems keeps the caller's list itself, while items is a copy that itemsForFolder later
    // replaces.
    allItems = list;
    items = new ArrayList(list);
  }
  public void setData(List dataList)
  {
    allItems = dataList;
    items = new ArrayList(dataList);
  }
  // Вызывается при смене выбанной папки
  public void selectFolder(Folder folder)
  {
    // Filtering uses the folder type, but the remembered selection below is keyed by the folder's
    // own id.
    currFolder = folder.getType().getSystemName();
    itemsForFolder();
    // Провернем выбор элемента для новой папки
    // за счет преобразования folder.getID() -> "имя объекта фильтра" -> "объект фильтра"
    folderId = new Integer(folder.getDBID());
    if (foldersObject.containsKey(folderId))
    {
      String objectName = (String) foldersObject.get(folderId);
      setSelectedItem(objectName);
    }
    else
      setSelectedItem(0);
  }

  // Выбираем из всех подходящие по currFolder в items.
  public void itemsForFolder()
  {
    items = new ArrayList();
    for (Iterator it = allItems.iterator(); it.hasNext(); )
    {
      Object item = it.next();
      // NamedObject entries are cast to FolderedObject and kept only if compatible, and any
      // exception, including a failed cast, leaves the entry out. Entries of other types are
      // always kept.
      if (item instanceof NamedObject)
      {
        try
        {
          if (((FolderedObject)item).compatibleWith(currFolder))
            items.add(item);
        }
        catch (Exception ea)
        {}
      }
      else
        items.add(item);
    }
    // Sorting requires the entries to be mutually Comparable.
    Collections.sort(items);
    fireContentsChanged(this, -1, -1);
  }
  // Возвращает объект с указанным именем, иначе null
  public INamedObject itemForName(String name)
  {
    // Searches allItems, so it also finds objects hidden for the current folder; objectForName
    // searches only items.
    for (int i = 0; i < allItems.size(); i++)
    {
      INamedObject item = (INamedObject)allItems.get(i);
      if (name.equals(item.getName()))
        return item;
    }
    return null;
  }
  // Выбрать из всех имеющихся
  public void setSelectedItem(Object item)
  {
    // If the name is not in items, the superclass falls back to index 0, which re-enters this
    // method, and the put then stores the name actually chosen. For example, asking for "X" with
    // items [A, B] leaves current as "A" and foldersObject[folderId] as "A".
    super.setSelectedItem(item);
    if (foldersObject != null && item != null && folderId != null)
      foldersObject.put(folderId, super.getSelectedItem());
  }
  public void saveState(Properties prop, String part)
  {
    for (Enumeration keys = foldersObject.keys(); keys.hasMoreElements(); )
    {
      Integer id = (Integer)keys.nextElement();
      String objectName = (String)foldersObject.get(id);
      // Each entry becomes part + '.' + id; with part "P" and folder 7 the key is "P.7" and the
      // value is the object's name.
      prop.put(part + '.' + id, objectName);
    }
  }
  public void restoreState(Properties prop, String part)
  {
    // The extra 1 skips the dot that saveState puts between part and the id.
    int len = part.length() + 1;
    if (foldersObject == null)
      foldersObject = new Hashtable();
    Enumeration keys = prop.propertyNames();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      if (key.startsWith(part))
      {
        // The rest of the key must be the integer id that saveState wrote.
        String id = key.substring(len);
        String property = prop.getProperty(key);
        // A stored name that matches nothing in the current items is dropped from both
        // foldersObject and prop.
        if(itemsContainsPropertyForFolder(property))
          foldersObject.put(new Integer(id), property);
        else
          prop.remove(key);
      }
    }
  }

  private boolean itemsContainsPropertyForFolder(String property)
  {
    assert property != null;
    boolean result = false;
    for(Iterator iterator = items.iterator(); iterator.hasNext();)
    {
      INamedObject iNamedObject = (INamedObject)iterator.next();
      String name = iNamedObject.getName();
      // A match is either an equal name or a stored value that starts with an item's name, so "AB"
      // is accepted when an item is named "A". Only items, the current folder's list, is searched.
      if(property.equals(name) || property.startsWith(name))
      {
        result = true;
        break;
      }
    }
    return result;
  }

  public INamedObject addItem(INamedObject item)
  {
    if (item == null)
      return item;
    // The name is made unique against allItems before the file is written.
    String name = createNewName(item.getName());
    item.setName(name);
    if (item instanceof SavedObject)
    {
      SavedObject so = (SavedObject)item;
      if (!so.isCreated())
        so.createFile();
      try
      {
        so.write();
      }
      catch (Exception ex)
      {
        Msg.logStackTrace(ex);
        Msg.message(Msg.ALERT, "Ошибка при записи: " + ex);
      }
    }
    // The item goes into allItems, and itemsForFolder then decides whether it shows and sorts the
    // list again.
    allItems.add(item);
    itemsForFolder();
    return item;
  }

  public Object removeItem(String itemName)
  {
    // This overload takes a String, so calls typed as String land here, while NamesListModel's
    // removeItem(Object) takes calls typed as Object.
    return removeItem(itemForName(itemName));
  }
  public INamedObject removeItem(INamedObject item)
  {
    if (item != null)
    {
      // The item is found in allItems by name, not by identity.
      allItems.remove(indexOf(item));
      if (item instanceof SavedObject)
        ((SavedObject) item).delete();
      // current хранит имя выбранного объекта
      if (current != null && current.equals(item.getName()))
        setSelectedItem(0);
      itemsForFolder();
    }
    return item;
  }
  private int indexOf(INamedObject item)
  {
    int result = -1;
    String name = item.getName();

    for(int i=0; i< allItems.size(); i++)
    {
      Object nextItem = allItems.get(i);
      if(nextItem instanceof NamedObject)
      {
        NamedObject nextNamedItem = (NamedObject)nextItem;
        String nextName = nextNamedItem.getName();
        if(name.equals(nextName))
        {
          result = i;
          break;
        }
      }
    }
    return result;
  }

  public String renameItem(String oldName, String newName)
  {
    INamedObject no = itemForName(oldName);
    // The selected name is read before renaming, because current still holds the old name.
    String sel = (String) current;
    try
    {
      no.setName(newName);
      if (no instanceof SavedObject)
        ((SavedObject) no).write();
      itemsForFolder();
      // Calls the superclass directly, so foldersObject is not written here.
      if (sel != null && sel.equals(oldName))
        super.setSelectedItem(newName);
      for (Enumeration keys = foldersObject.keys(); keys.hasMoreElements(); )
      {
        Object key = keys.nextElement();
        // Every folder that remembered the old name is switched to the new one.
        if (oldName.equals(foldersObject.get(key)))
          foldersObject.put(key, newName);
      }
    }
    catch (Exception ex)
    {
      // On a failed write the old name is restored, so the returned name shows whether the rename
      // took effect.
      no.setName(oldName);
      Msg.logStackTrace(ex);
      Msg.message(Msg.ALERT, "Ошибка при записи: " + ex);
    }
    fireContentsChanged(this, -1, -1);
    return no.getName();
  }
  public INamedObject copyItem(String name)
  {
    INamedObject it = itemForName(name);
    INamedObject no = null;
    if (it instanceof NamedObject)
    {
      // Only NamedObject entries are copied; for any other entry null is returned.
      no = (INamedObject)it.clone();
      if (no instanceof SavedObject)
        ((SavedObject)no).createFile();
      // addItem gives the copy a unique name and writes it. Copying "Sort" while "Sort" exists
      // yields "Sort" + COPY + "1)".
      no = addItem(no);
    }
    return no;
  }
  public List getAllItems()
  {
    // Returns the unfiltered list, overriding NamesListModel's version, which returns items.
    return allItems;
  }
  public abstract SavedObject getNewItem();

  private String createNewName(String name)
  {
    StringBuffer sb = null;
    // Strips an existing copy suffix so that copies of copies count from the same base; the i > 0
    // test keeps a name that begins with COPY whole.
    int i = name.lastIndexOf(COPY);
    String newName = null;
    if (i > 0)
      newName = name.substring(0, i);
    else
      newName = name;
    Object o = itemForName(name);
    if (o == null)
      return name;
    // Tries suffixes 1, 2 and so on until a name is free. With base "Sort" and "Sort" + COPY +
    // "1)" already taken, the result ends in "2)".
    for (i = 1; ; i++)
    {
      sb = new StringBuffer(newName);
      sb.append(COPY);
      sb.append(i);
      sb.append(")");
      o = itemForName(sb.toString());
      if (o == null)
        return sb.toString();
    }
  }
}
