/*
 * A card-layout panel that swaps among a free-text field, a date field and combo boxes for yes/no,
 * document type, document state, user and organization, so one slot can edit a value of whichever
 * kind the caller names. The caller picks a card with setText or setType, either by a type key
 * string or by the value's class. Each edit in a child control is turned by actionPerformed into a
 * string kept in val and then passed on to this panel's own listeners, who read it with getText.
 * The list cards use the inner ObjectListModel subclasses, which map a stored string back to a row
 * index.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.util.Msg;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

public class InputPane extends javax.swing.JPanel implements ActionListener
{

	/**
	 * Display labels for the yes/no combo: index 0 is yes and index 1 is no, parallel to VAL.
	 */
	private final static String[] STR = new String[] { "Да", "Нет" };

	/**
	 * Values stored for the yes/no combo, matched to STR by index, so selecting index 0 yields
	 * "true".
	 */
	private final static String[] VAL = new String[] { "true", "false" };	

	
	
	
	/**
	 * Card names, which also serve as the type keys accepted by setText(String, String).
	 */
	private final static String TEXT = "TEXT";

	private final static String BOOL = "BOOL";
	
	private final static String TYPE = "DOCTYPE";
	
	private final static String DATE = "DATE";

	/**
	 * TIMESTAMP has no card of its own; setText(String, String) shows it on the DATE card.
	 */
	private final static String TIME = "TIMESTAMP";
	
	private final static String STATE = "STATE";
	
	private final static String OWNER = "OWNER";
	
	private final static String ORGS = "ORGS";
	
	
	
	
	
	
	private InputField text;
	
	private InputDateField date;
	
	private JComboBox bool;
	
	private JComboBox typeNames;

	private JComboBox state;
	
	private JComboBox owner;
	
	private JComboBox orgs;	
	
	
	
	
	
	// карточки для ввода данных
	private java.awt.CardLayout l = new CardLayout();
	
	/**
	 * Last value produced by an edit or passed to setText(String, Class); getText returns it and
	 * setType re-applies it.
	 */
	private String val;
	
	
	/**
	 * Listeners registered through addActionListener; created on the first add, so it stays null
	 * until then.
	 */
	private java.util.Vector listeners;
	
	
	
	
	
	
	
	
	
	/**
	 * Builds every card up front and shows TEXT. The state, user and organization lists load in
	 * separate try blocks, so if one fails an alert is shown, that combo stays null and its card
	 * is not added, while the rest are still built.
	 */
	public InputPane(java.awt.Frame own, java.util.Vector docTypes)
	{	
		
		setLayout(l);
		
		text = new InputField(" ");
		// Each child reports to this panel, which converts the event into val in actionPerformed.
		text.addActionListener(this);
		
		bool = new JComboBox(STR);				
		bool.addActionListener(this);		
		
		typeNames = new JComboBox( new TypeListModel(docTypes) );				
		typeNames.addActionListener(this);
		
		date = new InputDateField(own);
		date.addActionListener(this);
		
		
		try
		{
			state = new JComboBox( new StateListModel(com.priretec.courier.doc.DocState.getDocStateList()) );				
			state.addActionListener(this);			
			add(STATE, state);
		}
		catch (Exception ex)
		{ 
			Msg.message(Msg.ALERT, "Ошибка получения списка статусов!"); 
			Msg.logStackTrace(ex);
		}
		
		
		try
		{
			owner = new JComboBox( new UserListModel(com.priretec.courier.doc.User.getUserListWithDeleted()) );				
			owner.addActionListener(this);			
			add(OWNER, owner);
		}
		catch (Exception ex)
		{ 
			Msg.message(Msg.ALERT, "Ошибка получения списка пользователей!"); 
			Msg.logStackTrace(ex);
		}		
		
	
		
		try
		{
			// Local organizations come first and external ones are appended; OrgListModel then
			// sorts the merged list. This local l hides the CardLayout field only inside the
			// block.
			java.util.Vector l = com.priretec.courier.doc.LocalOrg.getLocalOrgList();
			l.addAll( com.priretec.courier.doc.ExternalOrg.getExternalOrgList() );
			
			orgs = new JComboBox( new OrgListModel(l) );				
			orgs.addActionListener(this);			
			add(ORGS, orgs);
		}
		catch (Exception ex)
		{ 
			Msg.message(Msg.ALERT, "Ошибка получения списка организаций!"); 
			Msg.logStackTrace(ex);
		}
		
				
		this.add(TEXT, text);
		this.add(BOOL, bool);
		this.add(TYPE, typeNames);
		this.add(DATE, date);
		
		// CardLayout shows the first card added, which here may be STATE, so TEXT is shown
		// explicitly as the starting card.
		l.show(this, TEXT);
	}
	
	

	
/**
 * При изменении состояния на котророе подписан - вызываем все слушатели
 */
public void actionPerformed(ActionEvent e) 
{
		
	Object src = e.getSource();
		
	// Combo boxes are told apart by comparing the source with each field. The selected object is
	// reduced to a key string: system name for types and organizations, database id for states,
	// login name for users.
	if (src instanceof JComboBox)
	{		
		if (src.equals(bool))
		{
			int i = bool.getSelectedIndex();			
			// The selected index picks the stored value, e.g. index 1 gives "false".
			val = VAL[i];
		}
		else if (src.equals(typeNames))
		{
			// The type combo holds DocTypeRenderer wrappers, so the system name is read through
			// getType().
			val = ( (DocTypeRenderer) typeNames.getSelectedItem() ).getType().getSystemName();
		}
		else if (src.equals(state))
		{
			// Appending "" turns the id into its decimal string.
			val = ((com.priretec.courier.doc.DocState) state.getSelectedItem()).getDBID() + "";
		}
		else if (src.equals(owner))
		{
			val = ((com.priretec.courier.doc.User) owner.getSelectedItem()).getLoginName();
		}
		else if (src.equals(orgs))
		{
			val = ((com.priretec.courier.doc.Org) orgs.getSelectedItem()).getSystemName();
		}
	}
	else if (src instanceof InputDateField)
	{
		val = date.getText();
	}
	else
	{
		// Any other source, here the text field, yields its current text.
		val = text.getText();		
	}
	
	// Listeners are notified after val is updated, so getText inside their handlers returns the
	// new value.
	fireActionPerformed();

}





/**
 * Возвращает текст - результат введения данных
 */
public String getText() 
{
	return val;
}





/**
 * Re-applies the current val under a new field kind; a non-null inputType key takes priority over
 * the class c.
 */
public void setType(Class c, String inputType)
{
	if (inputType != null)
	{
		this.setText(val, inputType);
	}
	else
	{
		this.setText(val, c);
	}
}





/**
 * Задаем тип поля ввода (поле ввода, выбор да/нет)
 * @param txt вводимый текст
 * @param type тип поля
 */
public void setText(String txt, String type) 
{
	
	// Null becomes an empty string before the comparisons and index lookups below; a key matching
	// no branch leaves the shown card unchanged.
	if (txt == null) txt = "";
	
	if (type.equals(BOOL))
	{
		// Both "true" and "да" (yes), in any case, select yes; anything else, including empty,
		// selects no.
		if (txt != null && (txt.equalsIgnoreCase("true") || txt.equalsIgnoreCase("да")) )
		{
			bool.setSelectedIndex(0);
		}
		else
		{
			bool.setSelectedIndex(1);
		}		
		
		l.show(this, BOOL);
	}		
	else if (type.equals(DATE) || type.equals(TIME))
	{
		l.show(this, DATE);
		date.setText(txt);
	}
	else if (type.equals(TYPE))
	{
		l.show(this, TYPE);
		// The model maps the stored string to a row and falls back to row 0 when nothing matches.
		typeNames.setSelectedIndex( ( (TypeListModel) (typeNames.getModel()) ).getIndex(txt) );
	}
	else if (type.equals(STATE))
	{
		l.show(this, STATE);
		state.setSelectedIndex( ( (StateListModel) (state.getModel()) ).getIndex(txt) );
	}
	else if (type.equals(OWNER))
	{
		l.show(this, OWNER);
		owner.setSelectedIndex( ( (UserListModel) (owner.getModel()) ).getIndex(txt) );
	}
	else if (type.equals(ORGS))
	{
		l.show(this, ORGS);
		orgs.setSelectedIndex( ( (OrgListModel) (orgs.getModel()) ).getIndex(txt) );
	}
}





/**
 * Class objects used by setText(String, Class), each loaded through loadClass on first use and
 * then cached.
 */
static Class classBoolean;
static Class classDate;
static Class classDocType;
static Class classDocState;
static Class classUser;
static Class classOrg;

/**
 * Задаем тип поля ввода (поле ввода, выбор да/нет)
 * @param txt вводимый текст
 * @param c класс значения поля
 */
public void setText(String txt, Class c) 
{	
	
	// Unlike the string-keyed overload, this one records txt as the current value.
	val = txt;
	
	// The tests run in order and the first assignable class wins; a class matching none, such as
	// String, falls through to the free-text card.
	if ( (classBoolean==null ? (classBoolean=loadClass("java.lang.Boolean")) : classBoolean).isAssignableFrom(c) )
	{
		if (txt != null && (txt.equalsIgnoreCase("true") || txt.equalsIgnoreCase("да")) )
		{
			bool.setSelectedIndex(0);
		}
		else
		{
			bool.setSelectedIndex(1);
		}		
		
		l.show(this, BOOL);
	}		
	else if ( (classDate==null ? (classDate=loadClass("java.util.Date")) : classDate).isAssignableFrom(c) )
	{		
		if (txt != null) 
		{
			date.setText(txt);
		}
		else
		{
			date.setText("");  
		}				
		
		l.show(this, DATE);
	}
	else if ( (classDocType==null ? (classDocType=loadClass("com.priretec.courier.doc.DocType")) : classDocType).isAssignableFrom(c) )
	{
		l.show(this, TYPE);
		typeNames.setSelectedIndex( ( (TypeListModel) (typeNames.getModel()) ).getIndex(txt) );
	}
	else if ( (classDocState==null ? (classDocState=loadClass("com.priretec.courier.doc.DocState")) : classDocState).isAssignableFrom(c) )
	{
		l.show(this, STATE);
		state.setSelectedIndex( ( (StateListModel) (state.getModel()) ).getIndex(txt) );
	}
	else if ( (classUser==null ? (classUser=loadClass("com.priretec.courier.doc.User")) : classUser).isAssignableFrom(c) )
	{
		l.show(this, OWNER);
		owner.setSelectedIndex( ( (UserListModel) (owner.getModel()) ).getIndex(txt) );
	}	
	else if ( (classOrg==null ? (classOrg=loadClass("com.priretec.courier.doc.Org")) : classOrg).isAssignableFrom(c) )
	{
		l.show(this, ORGS);
		orgs.setSelectedIndex( ( (OrgListModel) (orgs.getModel()) ).getIndex(txt) );
	}	
	else
	{
		text.setText(txt);
		l.show(this, TEXT);
	}
}

/**
 * Only the free-text field shows the error state.
 */
public void setError(boolean err)
{
	text.setError(err);
}

public void setEnabled(boolean en)
{
	text.setEnabled(en);
	bool.setEnabled(en);
}



/**
 * Добавляем слушателя нажатий<p>
 */
public void addActionListener(ActionListener l) 
{	
	if (listeners == null)
	{
		listeners = new java.util.Vector();
	}
	
	listeners.add(l);	
}




/**
 * Вызываем всех слушателей<p>
 */
private void fireActionPerformed() 
{
	// Each notification carries this panel as source, id -1 and command "changeText", and
	// listeners are called in the order they were added.
	ActionEvent e =
	new ActionEvent(this, -1, "changeText");
	
	if (listeners != null)
	{
		for (int i = 0; i < listeners.size(); i ++)
		{
			((ActionListener) listeners.elementAt(i)).actionPerformed(e);
		}
	}
}



/**
 * Converts a missing class into an unchecked NoClassDefFoundError with the original exception as
 * its cause, so the caching expressions above need no try block.
 */
static Class loadClass(String className) {
    try {
		return Class.forName(className);
	} 
    catch (ClassNotFoundException e) {
    	throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
}



// модель, чтобы показывать для doctype полное имя, а хранить внутри сиатемное
class TypeListModel extends ObjectListModel
{
	/**
	 * Uses the given vector itself as data, unsorted, whereas the other models copy and sort.
	 */
	public TypeListModel(Vector v)
	{
		super();
		data = v;
	}

	/**
	 * Returns the first row that equals c or whose text matches c's text ignoring case; null or no
	 * match gives 0.
	 */
	protected int getIndex(Object c)
	{
		if (c == null) return 0;
		
		int i = 0;
		String value = c.toString();
		
		for (int j = 0; j < data.size(); j++)
		{
			if ( data.get(j).equals(c) )
			{
				return j;
			}
			
			if ( value.equalsIgnoreCase(data.get(j).toString()) )
			{
				return j;
			}
		}
			
		return 0;
	}
}




class StateListModel extends ObjectListModel
{
	public StateListModel(Vector v)
	{
		super();
		// The TreeSet sorts the states by natural order and drops any that compare equal; the list
		// copy then gives indexed access.
		java.util.Set s = new java.util.TreeSet(v);
		data = new java.util.ArrayList(s);
	}

	/**
	 * Matches by state name: a DocState argument is reduced to its name and anything else to its
	 * toString, and no match gives row 0.
	 */
	protected int getIndex(Object c)
	{
		if (c == null) return 0;
		
		String compareWith = (c instanceof com.priretec.courier.doc.DocState)
			? 
			((com.priretec.courier.doc.DocState) c).getName()
			:
			c.toString();
		
		int i = 0;
		for (java.util.Iterator it = data.iterator(); it.hasNext();)
		{
			if ( ((com.priretec.courier.doc.DocState) it.next()).getName().equals(compareWith) )
			{
				return i;
			}
			i ++;
		}
			
		return 0;
	}
}


class UserListModel extends ObjectListModel
{
	public UserListModel(Vector v)
	{
		super();
		java.util.Set s = new java.util.TreeSet(v);
		data = new java.util.ArrayList(s);
	}

	/**
	 * Matches by login name, reducing a User argument to its login name and anything else to its
	 * toString.
	 */
	protected int getIndex(Object c)
	{
		if (c == null) return 0;
		
		String compareWith = (c instanceof com.priretec.courier.doc.User)
			? 
			((com.priretec.courier.doc.User) c).getLoginName()
			:
			c.toString();
		
		int i = 0;
		for (java.util.Iterator it = data.iterator(); it.hasNext();)
		{
			if ( ((com.priretec.courier.doc.User) it.next()).getLoginName().equals(compareWith) )
			{
				return i;
			}
			i ++;
		}
			
		return 0;
	}
}

class OrgListModel extends ObjectListModel
{
	public OrgListModel(Vector v)
	{
		super();
		java.util.Set s = new java.util.TreeSet(v);
		data = new java.util.ArrayList(s);
	}

	/**
	 * Matches by system name, reducing an Org argument to its system name and anything else to its
	 * toString.
	 */
	protected int getIndex(Object c)
	{
		if (c == null) return 0;
		
		String compareWith = (c instanceof com.priretec.courier.doc.Org)
			? 
			((com.priretec.courier.doc.Org) c).getSystemName()
			:
			c.toString();
		
		int i = 0;
		for (java.util.Iterator it = data.iterator(); it.hasNext();)
		{
			if ( ((com.priretec.courier.doc.Org) it.next()).getSystemName().equals(compareWith) )
			{
				return i;
			}
			i ++;
		}
			
		return 0;
	}
}



/**
 * Base combo model over a list whose subclasses supply data and getIndex.
 */
class ObjectListModel extends javax.swing.AbstractListModel implements javax.swing.ComboBoxModel
{
	java.util.List data;
	
	Object selected = null;
		
	public ObjectListModel()
	{
		super();
	}
	
	public int getSize() 
	{ 
		return data.size(); 
	}
	
	public Object getElementAt(int index) { return data.get(index); }
	
	public void setSelectedItem(Object anItem) 
	{
		// Stores the row that getIndex finds rather than the argument itself, so the selection is
		// always one of the rows, with row 0 when nothing matches.
		selected = data.get( getIndex(anItem) );

		// The -1, -1 range is the Swing convention a combo box reads as a selection change.
		fireContentsChanged(this, -1, -1);
	}
	
	public Object getSelectedItem() { return selected; }
	
	/**
	 * The default lookup maps everything to row 0.
	 */
	protected int getIndex(Object c) { return 0; }
	
}



}
