package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.tools.ContentFieldInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Абстрактная реализация интерфейса "Настройка" для заполнения полей схожим алгоритмом.
 */
abstract class AbstactTuning implements Tuning
{
	/**
	 * The logger name comes from the runtime class, so each subclass logs under its own name.
	 */
	protected final Log logger = Log.getLogger( getClass().getName() );

	/**
	 * Null only on a root tuning. isMultiLines and getRepository read through it unchecked, so a
	 * tuning without a parent must override them, as Reader does.
	 */
	Tuning parent;
	List<Tuning> tunings = new ArrayList<Tuning>();
	private String tuningName;

	public String getTuningName()
	{
		return tuningName;
	}
	
	public void setTuningName( String tuningName )
	{
		this.tuningName = tuningName;
	}

	public ContentFieldInfo getContent()
	{
		// Содержимое берется у "родителя", если он задан
		return parent != null ? parent.getContent() : null;
	}

	public Tuning getParent()
	{
		return parent;
	}

	public void setParent( Tuning parent )
	{
		this.parent = parent;
	}

	public Iterator<Tuning> getTunings()
	{
		return tunings.iterator();
	}

	/**
	 * Requires a parent, unless a subclass overrides it.
	 */
	public boolean isMultiLines()
	{
		// Значение берется у "родителя"
		return getParent().isMultiLines();
	}

	public Repository getRepository()
	{
		return getParent().getRepository();
	}

	/**
	 * Получить дочернюю настройку Заполнения Полей по имени.
	 * @param name - имя настройки.
	 * @return - Настройка Заполнения Полей.
	 */
	public abstract Tuning getChildTuning( String name );

	/**
	 * Only element children are handled; text and comment nodes are skipped. A known tag becomes a
	 * child tuning; any other tag goes to initOther.
	 */
	public void init( Node xTuning ) throws Exception
	{
		// Создаем дочерние настройки Заполнения Полей для данной настройки 
		NodeList xList = xTuning.getChildNodes();
		int count = xList.getLength();
		for( int i = 0; i < count; i++ )
		{
			Node xChild = xList.item( i );
			if( xChild.getNodeType() == Node.ELEMENT_NODE )
			{
				String name = xChild.getNodeName();
				Element xElement = (Element) xChild;
				Tuning tuning = getChildTuning( name );
				if( tuning != null )
				{
					tuning.setTuningName( name );
					// A parent already set on the child is kept.
					if( tuning.getParent() == null )
						tuning.setParent( this );
					// The parent must be set before init, because child init methods call
					// getContent(), which resolves through the parent. The child is added only
					// after its init returns without an exception.
					tuning.init( xElement );
					addTuning( tuning );
				}
				else
					initOther( xElement );
			}
		}
	}

	/**
	 * Установить строку для всех дочерних настроек Заполнения Полей. 
	 * @param row - строка в содержимом <tt>ContentFieldInfo</tt>. Нумерация начинается с нуля.
	 */
	public void setRowInContent( int row )
	{
		// Установить строку для всех дочерних настроек Заполнения Полей.
		Iterator<Tuning> it = getTunings();
		while( it.hasNext() )
		{
			Tuning tuning = it.next();
			tuning.setRowInContent( row );
		}
	}

	/**
	 * Метод для инициализации данных в классах-потомках.
	 * @param xElement - элемент (<tt>Element</tt>) для текущей настройки из xml-структуры с заданными правилами записи. 
	 */
	protected void initOther( Element xElement ) throws Exception
	{
		// Для переопределения в потомках.
	}

	protected void addTuning( Tuning tuning )
	{
		tunings.add( tuning );
	}

	/**
	 * The notice is passed up to the root. A root without a parent drops it.
	 */
	public void changeDocContent()
	{
		// Сообщить об изменении документа родительскому объекту.
		if( getParent() != null )
			getParent().changeDocContent();
	}
}
