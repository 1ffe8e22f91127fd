/*
 * Connects a table action to the document's edit links so that a table and its button act
 * together. Each proxy holds two procedures. One, linked to the table field for OnSelectionChange,
 * asks the action whether the button named buttonName should be enabled; the other, linked to the
 * button field for OnEdit, executes the action on the table. registry adds these links for each
 * proxy a form supplies, and unregistry drops the actions cached in actionMap per JTable and
 * button name.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.action.AbstractTableAction;
import com.priretec.ui.action.ITableAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

import org.w3c.dom.Element;

public class ProxyTableLink 
{
    /**
     * Мап глобальных ссылок на дествия таблицы для разных таблиц
     **/
    private static HashMap actionMap = new HashMap();

    private String tableName;
    private String buttonName;
    
    /**
     * Prototype action: used as is, or copied per table by createAction when it is an
     * AbstractTableAction.
     */
    private ITableAction action;
    private IEditProc isSelected;
    private IEditProc tableAction;
     
    static void registry(DocEditForm form, EditLinkGroup lg)
    {
        // Nothing is registered when the link group or the form is null.
        if (lg != null && form != null)
        {
            for (Iterator it = form.getTableLinkList(null).iterator(); it.hasNext();)
            {
                ProxyTableLink tableLink = (ProxyTableLink) it.next();
                registryLink(tableLink, lg);
            }
        }
    }
     
    /**
     * Metod filter proxy link from non/registered for current edit link group
     * @param tableLink - proxy link from form factory
     * @param lg - current edit link group to registry
     */
    private static void registryLink(ProxyTableLink tableLink, EditLinkGroup lg)
    {
		// If the group already holds either of this proxy's procedures under its field name, both
		// links are skipped; procedures compare by identity, so only this proxy's own ones match.
		for(Iterator it = lg.getLinks().iterator(); it.hasNext();)
		{
			EditLink el = (EditLink) it.next();
			if (tableLink.tableName.equals(el.getFieldName()) && el.getProc() == tableLink.isSelected)
				return; // Already registred - for this link so skip it
			else if (tableLink.buttonName.equals(el.getFieldName()) && el.getProc() == tableLink.tableAction)
				return; // Already registred - for this link so skip it
		}
		// The selection procedure goes under the table name and the edit procedure under the
		// button name.
		EditLink el = new EditLink(tableLink.getButtonProc(),
                                   tableLink.getTableName(), "OnSelectionChange");
        lg.addLink(el);
        el = new EditLink(tableLink.getTableProc(),
                          tableLink.getButtonName(), "OnEdit");
        lg.addLink(el);
    }

     
     /**
      * Metod removes action and listener links from all listeners for all table of current document type.
      * @param form - DocEditForm
      */
     static public void unregistry(DocEditForm form)
     {
    	 if( form != null ) {
			DocType type = form.getType();
			// Cache keys are the table components, the same objects getTable returns, so removing
			// them frees the per-table copies; tables with no view on the form are skipped.
			for(Iterator it = type.getTablesInfo(); it.hasNext(); )
			{
				DocTableInfo ti = (DocTableInfo)it.next();
				IDocTableView tv = form.getTableView(ti.getName());
				if (tv != null)
				    actionMap.remove(tv.getComponent());
			}
		}
     }
     

     /**
      * Конструктор класса связывающего действия табличной кнопки
      * с дествиями самой таблицы.
      * @param a действие кнопки
      * @param tname имя таблицы
      * @param bname имя кнопки (влинка)
      **/
     
     public ProxyTableLink(ITableAction a, String tname, String bname)
     {
         action = a;
         tableName = tname;
         buttonName = bname;
	     
         isSelected = new TableLink()
         {
             public void execute(IEditActionAccess acc)
             {
		     JTable table = getTable(acc);
		     if (table != null)
		     {
		         // The selection span runs from the first to the last selected row, e.g. rows 2,
		         // 5, 7 give 2 to 7; with no selection both stay -1.
		         int[] rows = table.getSelectedRows();
		         int start = (-1);
		         int end = (-1);
		         if (rows != null && rows.length > 0)
		         {
		             start = rows[0];
		             end = rows[rows.length - 1];
		         }
		         ListSelectionEvent e = new ListSelectionEvent(table, start, end, false);
		         // This local shadows the field: it is the table's cached copy, not the prototype.
		         ITableAction action = getAction(table);
		         boolean enable = action.isEnable(e, table);
		         acc.setEnabled(buttonName, enable);
			}
             }
         };

         tableAction = new TableLink()
         {
             public void execute(IEditActionAccess acc)
             {
		     JTable table = getTable(acc);
		     if (table != null)
		     {
		         ActionEvent ae = new ActionEvent
		             (table, ActionEvent.ACTION_PERFORMED, "CallProxyLink");
		         // A missing state holder is replaced by an empty Properties so the action always
		         // gets one.
		         Properties prop = acc.getStateHolder();
		         if (prop == null)
		             prop = new  Properties();
		         getAction(table).actionExecute(ae, table, prop);

		     }		 
                
             }
         };             
     }

     public IEditProc getButtonProc()
     {
         return isSelected;
     }

     public IEditProc getTableProc()
     {
         return tableAction;
     }    
     
     public String getTableName()
     {
         return tableName;
     }
     
     public String getButtonName()
     {
         return buttonName;
     }

     private ITableAction getAction(JTable table)
     {
         HashMap buttonMap =(HashMap) actionMap.get(table);
         ITableAction ta = null;
         if (buttonMap == null)
         {
             buttonMap = new HashMap();
             actionMap.put(table, buttonMap);
         }
         else
             ta = (ITableAction) buttonMap.get(buttonName);
         // A new copy is made when nothing is cached or when the cached AbstractTableAction is
         // bound to another table; && binds before ||.
         if (ta == null || ta instanceof AbstractTableAction &&
             table != ((AbstractTableAction) ta).getTable())
         {
             ta = createAction(table);
             buttonMap.put(buttonName, ta);
         }
         return ta;
     }
     
     private ITableAction createAction(JTable table)
     {
         // Falls back to the shared prototype when it is not an AbstractTableAction or has no
         // usable JTable constructor, since the reflection error is swallowed.
         ITableAction result = action;
         if (action instanceof AbstractTableAction)
         {
			 try
			 {
			 	Class cls = action.getClass();
			 	java.lang.reflect.Constructor constr = cls.getDeclaredConstructor(new Class[]{JTable.class});
			 	result = (ITableAction)constr.newInstance(new Object[]{table});
	    	 }
	    	 catch (Exception ex){/*Не удалось клонировать*/}
         }
         return result;
     }
     
     private JTable getTable(IEditActionAccess acc)
     {
         JTable result = null;
         // Null when the form has no view for tableName or its component is not a JTable; both
         // procedures then do nothing.
         IDocTableView view = acc.getTableView(tableName);
         if (view != null)
         {
             Component table = view.getComponent();
             if (table instanceof JTable) result = (JTable) table;
         }
         return result;
     }

     /**
      * Base for both procedures: either invoke overload ends in execute, which subclasses
      * override, and ignores content and field. init does nothing and the parameter list is empty.
      */
     class TableLink implements IExtEditLink, IEditProc 
     {
         public TableLink()
         {
         }

         public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos)
         {
             invoke(acc, dc, pos.toString());
         }

         public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
         {
             execute(acc);
         }
         
         public void execute(IEditActionAccess acc)
         {
         }
         public void init(Element xnode)
         {
         }
         
         public void init(ArrayList params)
         {
         }
         
     	 public java.util.ArrayList getParameters(){
     	 	 return new ArrayList(1);
     	 }
         
         public String getDesc()
         {
             // The description is the prototype action's tooltip.
             return action.getToolTip();
         }
     }
}
