package com.priretec.courier.grouping;

import com.priretec.courier.doc.IGroupingCondition;
import com.priretec.courier.grouping.event.GroupingChangeListener;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Grouping<T>
{
    private String name;
    protected String dbField,systemID;

    protected transient String selectConditionString;

    protected Grouping(String _systemID,String aName,String f)
    {
        name=aName;
        dbField=f;
        systemID=_systemID;
        // Example: dbField "UserInfo.UserGroup" gives "UserInfo.UserGroup=?". A null field gives
        // "null=?".
        selectConditionString=new StringBuffer(String.valueOf(dbField)).append("=?").toString();
    }

    /**
     * Имя группировки - его видит пользователь
     */
    public String getName(){return name;}

    /**
     * Имя группировки - его видит пользователь
     * (то же, что getName())
     */
    public String toString(){return name;}

    /**
     * На основе этой строки строится основной запрос выборки документов из БД<br>
     * Выглядить оно может так: "UserInfo.UserGroup". В запросе считается, что 
     * выбираемые таблицы имеют имена псевдонимов, равные их таблицам в БД
     */
    public String getID(){return dbField;}

    /**
     * Идентификатор для БД
     */
    public String getSystemID() {return systemID;}

    /**
     * Groupings of the same class are equal even with different names or fields.
     */
    public boolean equals(Object o)
    {
        if(this==o)
            return true;

        if(o == null)
            return false;

        return getClass().equals(o.getClass());
    }

    public String getSelectCondition()
    {
        return selectConditionString;
    }

    /**
     * Условие выборки для значения группировки value
     */
    public String getSelectCondition(Object value)
    {
        return getSelectCondition();
    }

    /**
     * Предусловие выборки для группировки, см. {@linkplain #getSelectCondition()}
     */
    public abstract int prepareCondition(PreparedStatement stmt,int index,Object value)
    throws SQLException;

    /**
     * Возвращает список возможных значений группировки
     */
    public List getPossibilities(List groupObjects) throws Exception
    {
	DBMS db=DBMS.getSystemDBMS();
	List result=new ArrayList();

	db.lockConnection();

	try
	{
	    String query=getQuery(db,groupObjects);

	    PreparedStatement stmt=db.prepareStatement(query);

	    try
	    {
		ResultSet rs=stmt.executeQuery();

		try
		{
		    while(rs.next())
		    {
	                Object object=buildObject(rs);

			// Rows for which buildObject returns null are skipped.
			if(object!=null)
			    result.add(object);
		    }
		}
		finally
		{
		    // The result set and statement close in nested finally blocks, and the connection is
		    // released last.
		    rs.close();
		}
	    }
	    finally
	    {
		stmt.close();
	    }
	}
	finally
	{
	    db.releaseConnection();
	}

	return result;
    }

    protected String getQuery(DBMS db,List groupObjects)
    {
	// Список условий, сгенерированных для элементов группировки
	StringBuffer add=new StringBuffer(10);

        // Only elements implementing IGroupingCondition contribute, each as " AND <condition>". A
        // null list adds nothing.
        if(groupObjects!=null)
        {
	    Iterator it=groupObjects.iterator();

	    while(it.hasNext())
	    {
		Object object=it.next();

		if(object instanceof IGroupingCondition)
		    add.append(" AND ").append(((IGroupingCondition)object).getCondition());
	    }
        }


	String queryPattern=getQueryPattern(db);
	// The pattern must contain '{' before '}'. The braces and everything between them are replaced
	// by the conditions, and a missing brace makes substring throw. Example: "A {x} B" with
	// condition c gives "A  AND c B".
	int begin=queryPattern.indexOf('{');
	int end=queryPattern.indexOf('}');

	// Часть шаблона в фигурных скобках заменяется на условия
	StringBuffer result=new StringBuffer(queryPattern.substring(0,begin));

	result.append(add.toString())
	.append(queryPattern.substring(end+1));

	return result.toString();
    }

    protected String getQueryPattern(DBMS db)
    {
	// The query key is "Grouping.getList" followed by systemID, e.g. "Grouping.getListX" for
	// systemID "X".
	return db.getQuery(new StringBuffer("Grouping.getList").append(systemID).toString());
    }


    protected abstract Object buildObject(ResultSet rs) throws Exception ;

    
    /**
     * Список слушателей для событий, сообщающих об изменении значений группировки
     */
    protected transient List listenerList=new ArrayList(1);

    public void addGroupingChangeListener(GroupingChangeListener l)
    {
        listenerList.add(l);
    }

    public void removeGroupingChangeListener(GroupingChangeListener l)
    {
        listenerList.remove(l);
    }

    /**
     * Отправляет сообщение о том, 
     * что значение в списке, представляющем данную группировку изменилось на value
     */
    public void fireGroupingChanged(Object value)
    {
        // Copying the listeners first lets a listener add or remove listeners while being
        // notified.
        Object[] listeners=listenerList.toArray();

        for(int i=0;i<listeners.length;++i)
            ((GroupingChangeListener)listeners[i]).groupingChanged(this,value);
    }
}
