package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Ссылка для обработки события доступности поля.
 * <p>
 * Изначально предназначена для дополнения или замены механизма,
 * когда доступность поля определяется установками в док-шаблоне.
 * <p>В xml прочитывает список имен полей; если оно пустое (нет тегов и нет текста)
 * то в качестве него считается поле для которого вызвана ссылка.
 * В методе {@link #invoke} доступность разработчика дает возможность исполнить
 * свой скрипт. К нему также добавлена самая общая но удобная команда
 * проверки доступности объекта - "isReadOnly" для документа.
 * При этом можно установить признак того, что она будет проверяться.
 * (по умолчанию поля становятся недоступными, если док-шаблон открыт "только для чтения).
 */
public class SwitcherField extends AbstractEditProc
{
	private static final String ATTR_SOURCE = "source";
	private static final String ATTR_READONLY = "ignoreReadOnly";

	private Set<String> buttonNames = new HashSet<String>( 1 );
	private boolean ignoreReadOnly;
	private ToolsScript tools;

	public SwitcherField()
	{
		super( MessagesExtUtil.getString( "editlink.SwitcherField.title" ) );
	}

	@Override
	public void init( Element xnode )
	{
		// An absent attribute comes back from DOM as an empty string, so both "source" and
		// "ignoreReadOnly" fall back to defaults: no names and false.
		super.init( xnode );
		initNames( xnode, buttonNames, ATTR_SOURCE );

		String flagValue = xnode.getAttribute( ATTR_READONLY );
		this.ignoreReadOnly = Boolean.valueOf( flagValue );

		// The element's own text is the script body. Whitespace-only text leaves tools null, and
		// then only the read-only rule decides.
		String scriptBody = XMLTools.getNodeText( xnode );
		if( scriptBody != null && scriptBody.trim().length() > 0 )
		{
			this.tools = new ToolsScript();
			tools.setScriptBody( scriptBody );
		}
	}

	private void initNames( Element xnode, Set<String> set, String name )
	{
		initNames( set, xnode.getAttribute( name ) );
		// getElementsByTagName matches all descendants, not just direct children. Names from the
		// attribute and from every nested "source" element are merged into one set.
		NodeList xList = xnode.getElementsByTagName( name );
		int size = xList.getLength();
		for( int i = 0; i < size; i++ )
		{
			Element xChild = (Element) xList.item( i );
			String value = XMLTools.getNodeText( xChild );
			initNames( set, value );
		}
	}

	private void initNames( Set<String> names, String value )
	{
		// Both ';' and ',' separate names. Blank tokens are dropped, so "a;;b, " yields {a, b}.
		StringTokenizer st = new StringTokenizer( value, ";," );
		while( st.hasMoreTokens() )
		{
			String text = st.nextToken().trim();
			if( text.length() > 0 )
			{
				names.add( text );
			}
		}
	}

	public void invoke( IEditActionAccess acc, DocContent dc, String fieldName )
	{
		// The script context is set before enableButtons, because the script runs there.
		if( tools != null )
		{
			tools.setActionAccess( acc );
			tools.setDestDoc( dc );
		}

		final Set<String> allFields;
		// With no configured names, the link switches only the field it was invoked for.
		if( buttonNames.isEmpty() )
		{
			allFields = new HashSet<String>( 1 );
			allFields.add( fieldName );
		}
		else
		{
			allFields = buttonNames;
		}

		boolean enable = !isReadOnly( acc );
		enableButtons( acc, allFields, enable );
	}

	private boolean isReadOnly( IEditActionAccess acc )
	{
		boolean readOnly = acc.isDocReadOnly();
		return readOnly && !ignoreReadOnly;
	}

	protected void enableButtons( IEditActionAccess acc, Set<String> fieldNames, boolean enable )
	{
		// The script is consulted only when the read-only rule already allows enabling. It can
		// disable a field, never force it on.
		if( enable && tools != null )
		{
			enable = scriptValue();
		}
		Iterator<String> it = fieldNames.iterator();
		while( it.hasNext() )
		{
			String name = it.next();
			enableButton( acc, name, enable );
		}
	}

	protected void enableButton( IEditActionAccess acc, String name, boolean enable )
	{
		// A name containing a dot addresses a table column and changes that column's editability.
		// It splits at the first dot: "t.a.b" means table "t", column "a.b". If no table view has
		// that name, the entry is skipped.
		int i = name.indexOf( '.' );
		if( i < 0 )
		{
			acc.setEnabled( name, enable );
		}
		else
		{
			String tableName = name.substring( 0, i );
			String columnName = name.substring( i + 1 );
			IDocTableView tableView = acc.getTableView( tableName );
			if( tableView != null )
			{
				DocTableModel tableModel = (DocTableModel) tableView.getTable().getModel();
				tableModel.setColumnEditableId( columnName, enable );
			}
		}
	}

	private boolean scriptValue()
	{
		boolean enable;
		try
		{
			Object value = tools.getValue();
			enable = tools.getResult( value );
		}
		catch( Exception e )
		{
			Msg.logStackTrace( e );
			MsgBox.showErrorMessage( MessagesExtUtil.getString( "editlink.SwitcherField.error" ), e );
			enable = false;
		}

		return enable;
	}
}
