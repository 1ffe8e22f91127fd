package com.priretec.courier.admin;

import com.priretec.ui.FilterAbleSubVectorPanel;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

/**
 * Расширенный подвектор. Имеет следующие отличия от стандартного:
 * <ul>
 *  <li> Двойной щелчок по правой колонке удаляет элемент
 *  <li> Двойной щелчок по левой колонке заносит элемент
 *  <li> Одноэлементая выборка
 * </ul>
 *
 */
public class ExtendedSubVectorPanel<T> extends FilterAbleSubVectorPanel<T>
{
  
  private static final long serialVersionUID = 5136439313857136986L;

  public ExtendedSubVectorPanel(String availName,
                                String setName,
                                boolean showFilterSetElements,
                                boolean showFilterAvailableElements)
  {
    super(availName,setName,showFilterSetElements,showFilterAvailableElements);
  }
  
  public ExtendedSubVectorPanel(String availName,
                                String setName,
                                List<T> avail,
                                List<T> set,
                                boolean showFilterSetElements,
                                boolean showFilterAvailableElements) 
  {
    super(availName,setName,avail,set,showFilterSetElements,showFilterAvailableElements);
  }

  public ExtendedSubVectorPanel(String availableLabel,
                                String selectedLabel,
                                DefaultListModel availableListModel,
                                DefaultListModel selectedListModel,
                                List<T>fullAvailableList,
                                List<T>fullSelected,
                                boolean showFilterSetElements,
                                boolean showFilterAvailableElements)
  {
    super(availableLabel,selectedLabel,availableListModel,selectedListModel,
          fullAvailableList,fullSelected,showFilterSetElements,showFilterAvailableElements);
  }
  
  /**
   * Настраивает выбор и обработку двойного щелчка в списках.
   * @see com.priretec.ui.SubVectorPanel#additionalSetsForLists()
   */
  protected void additionalSetsForLists()
  {
    // выбор - один элемент
    setView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
    // навешиваем удаление по двойному нажатию
    setView.addMouseListener(removeDoubleClickListener); 
    
    // навешиваем добавление по двойному нажатию    
    availView.addMouseListener(addDoubleClickListener);
  }
  
  /**
   * Инициализация ActionList.
   * @see com.priretec.ui.SubVectorPanel#initActionList()
   */
  protected void initActionList()
  {
    // Actions are added in this order: add, add all, remove, remove all.
    actionList.addAction(getAddAction()); 
    actionList.addAction(getAddAllAction());
    actionList.addAction(getRemoveAction());
    actionList.addAction(getRemoveAllAction());
  }
  
  /**
   * Удаляет один элемент из списка set.
   * @see com.priretec.ui.SubVectorPanel#removeFromSelected()
   */
  protected void removeFromSelected()
  {
    // A negative index means nothing is selected, and nothing is moved. The element moves both in
    // the visible models and in the full lists, so later filtering still shows it on the right
    // side.
    int      sel = setView.getSelectedIndex();
    if (sel < 0) return;
    Object   obj = setList.remove(sel);
    availList.addElement(obj);
    fullSetList.remove(obj);
    fullAvailList.add((T) obj);
    fireSelectedChanged();          
  }
  
  /**
   * Удаляет все элементы из списка set.
   * @see com.priretec.ui.SubVectorPanel#removeAllFromSelected()
   */
  protected void removeAllFromSelected() 
  {
    // The elements are copied into an array first, so removing from setList inside the loop does
    // not shift the items still to be visited. Only the elements visible in setList are moved, both
    // in the visible models and in the full lists.
    Object[] obj = setList.toArray();
    if( obj == null ) return;
    for( int i=0; i<obj.length; ++i )
    {
      availList.addElement( obj[i] );
      setList.removeElement( obj[i] );
      fullSetList.remove( obj[i] );
      fullAvailList.add((T) obj[i]);
    }
    // Listeners are notified once, after all elements have moved.
    fireSelectedChanged();
  }

}//ExtendedSubVectorPanel
