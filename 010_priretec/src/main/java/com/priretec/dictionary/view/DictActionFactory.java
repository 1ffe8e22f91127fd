package com.priretec.dictionary.view;

import com.priretec.dictionary.model.Table;
import com.priretec.ui.action.ActionList;

/**
 * Builds the actions of a dictionary table view. A custom factory (set by the program at start)
 * is used for the tables it can handle, the default one for the others.
 */
public abstract class DictActionFactory
{
  private static Class<? extends DictActionFactory> customFactoryClass;


  public static void setCustomFactoryClass(Class<? extends DictActionFactory> factoryClass)
  {
    customFactoryClass = factoryClass;
  }


  public static DictActionFactory getInstance(Table table) throws Exception
  {
    if (customFactoryClass != null)
    {
      DictActionFactory factory = customFactoryClass.getDeclaredConstructor().newInstance();
      if (factory.canHandleTable(table))
        return factory;
    }
    return new DefaultDictActionFactory();
  }


  public abstract boolean canHandleTable(Table table);


  public abstract ActionList createActionList(IDictActionAccess acc, Table table) throws Exception;
}
