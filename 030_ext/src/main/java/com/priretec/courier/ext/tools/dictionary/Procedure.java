package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.vfield.IVFieldProcWithIndex;
import com.priretec.util.Msg;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Поддержка процедур для заполнения полей / таблиц по заданным правилам.
 * При инициализации создается экземпляр класса, который должен наследоваться от <tt>AbstractVFieldProc</tt>.
 * <h3>Пример:</h3>
 * <pre>
 * &lt;procedure name="proc" class="SearchProc"/&gt;
 * &lt;procedure name="proc1" class="SearchProc1" package="com.priretec.courier.ext.tools.dictionary"/&gt;
 * </pre>
 */
class Procedure extends AbstactTuning
{
	private static String	ATTR_NAME	= "name";
	private static String	ATTR_CLASS	= "class";
	private static String	ATTR_PACKAGE	= "package";

	private String procName;
	private String className;
	private String packageName;
	private AbstractVFieldProc proc;

	/**
	 * Default package, used when the element has no package attribute.
	 */
	Procedure( String packageName )
	{
		this.packageName = packageName;
	}

	String getProcName()
	{
		return procName;
	}
	
	/**
	 * Методом получения дочерних настроек является вспомогательный метод <tt>getChildTuning</tt>.
	 * @return в настоящее время возвращается <tt>null</tt>.
	 */
	public Tuning getChildTuning( String name )
	{
		return null;
	}

	/**
	 * Задать параметры для объекта Процедура.
	 */
	public void init( Node xNode )
	{
		Element xElement = (Element) xNode;

		procName = xElement.getAttribute( ATTR_NAME );
		className = xElement.getAttribute( ATTR_CLASS );

		String text = xElement.getAttribute( ATTR_PACKAGE );
		if( text != null && text.length() > 0 )
			packageName = text;

		// With a package in effect, the class attribute must be a simple name. For example,
		// package "com.priretec.courier.ext.tools.dictionary" and class "SearchProc1" give
		// "com.priretec.courier.ext.tools.dictionary.SearchProc1".
		if( packageName != null && packageName.length() > 0 )
			// Если имя класса уже задано с полным пакетом, то метод forName выкинет ошибку
			className = packageName + '.' + className;

		try
		{
			// The class needs a public no-argument constructor and must extend AbstractVFieldProc.
			proc = (AbstractVFieldProc) Class.forName( className ).newInstance();
			proc.init( xElement );
		}
		catch( Exception exc )
		{
			// Any failure (class not found, wrong type, or an error in proc.init) is reported and
			// leaves proc null. init does not throw, and getValue then returns null.
			String message = MessagesExtUtil.getString( "tools.dictionary.Procedure.classNotFound", new Object[] { className } );
			Msg.message( Msg.ALERT, message );
			proc = null;
		}
	}

	/**
	 * An overload typed to RepositoryParameter. It assigns the same field as setParent(Tuning).
	 */
	void setParent( RepositoryParameter parent )
	{
		this.parent = parent;
	}

	/**
	 * Извлечь значение поля документа через процедуру:<br><ol>
	 * <li>если процедура создана, то вызываем ее метод и возвращаем полученное значение
	 * <li>иначе возвращаем <tt>null</tt>.
	 */
	Object getValue()
	{
		if( proc == null )
			return null;
		
		// Procedures with an index receive the current row of the content.
		if( proc instanceof IVFieldProcWithIndex )
			// Процедура должна использоваться с учетом индекса
			return ((IVFieldProcWithIndex) proc).getFieldValue( getContent().getDoc(), getContent().getDocContent(), getContent().getRow() );
		else
			return proc.getFieldValue( getContent().getDoc(), getContent().getDocContent() );
	}
}
