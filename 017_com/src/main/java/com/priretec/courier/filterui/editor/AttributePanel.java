/*
 * Edits one filter comparator at a time. setChangeListener attaches a ComparatorUI, after first
 * flushing edits into the previous one, and loads its field, condition and value into the
 * controls. Combo and input actions rebuild a ValueComparator or FieldComparator from the panel,
 * store it back in the attached ComparatorUI, then validate it and flag errors. The isNew flag
 * keeps loading from writing back. A single ChangeListener is told of each write and of short-name
 * toggles.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.filter.DocMethodInfo;
import com.priretec.courier.filter.DocMethodType;
import com.priretec.courier.doc.IDocInfo;
import com.priretec.courier.filter.AbstractComparator;
import com.priretec.courier.filter.FieldComparator;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.ValueComparator;
import com.priretec.ui.GridBagTools;
import com.priretec.ui.border.SayBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AttributePanel
    extends JPanel
    implements ActionListener, IChangeNotify
{
	/**
	 * Number of rows the field dropdown shows before scrolling.
	 */
	private static final int MAXROW = 20;
	private static final String ALL_DOC = "AllDocuments";
	/**
	 * Keyed by simple class name; setType looks up the value class here, and a class not listed
	 * yields a null type label.
	 */
	private static final Hashtable names = new Hashtable();
	/**
	 * Only one listener is held: add replaces it, and remove clears it whatever argument is
	 * passed.
	 */
	ChangeListener changeListener = null;

	static
	{
		names.put("Integer", "Целое");
		names.put("Date", "Дата");
		names.put("Timestamp", "Дата и Время");
		names.put("String", "Строка");
		names.put("Long", "Длинное целое");
		names.put("Double", "Дробное");
		names.put("BigDecimal", "Число");
		names.put("Boolean", "Логический");
	}


	JTextField name;
	JComboBox dsc;
	JCheckBox shortName;
	JCheckBox joinName;

	ConditionUI operation;
	ComparatorUI comparator;
	JTextField dataType;
	InputPane  data;

	Vector types;
	Vector docTypeRenderers;

	String oldName = null;

	boolean blockAction = false;
	boolean fieldChanged = false;
	/**
	 * When true, setValue skips notifying the change listener.
	 */
	boolean blockChange  = false;
	boolean listBlock    = false;

	/**
	 * When set, getDescriptorFor returns the raw method name instead of the field's descriptor.
	 */
	boolean isShortName = false;

	Class cmpClass  = null;
	/**
	 * True while setChangeListener loads a comparator, so the combo events it triggers do not make
	 * setValue overwrite that comparator.
	 */
	boolean isNew   = true;
	/**
	 * Default value class is String, loaded lazily into the shared cache.
	 */
	Class   valClass = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    Frame own;

	public AttributePanel(Frame own, Vector types, Vector docTypeRenderers)
	{
    super();

    // init() builds the combo from types and the input pane from own, so these must be assigned
    // before it runs.
    this.own = own;
		this.types = types;
		this.docTypeRenderers = docTypeRenderers;

		init();
		// Starts disabled until a ComparatorUI is attached.
		setEnabled(false);
	}

	public void addChangeListener(ChangeListener l)
	{
		changeListener = l;
	}

	public void removeChangeListener(ChangeListener l)
	{
		changeListener = null;
	}

	private static final Insets insets = new Insets(10, 8, 10, 8);
	public Insets getInsets()
	{
		return insets;
	}

	// Width 1 lets the grid bag weights decide the actual width
	private static Dimension getDefSize(Dimension size)
	{
		size.width = 1;
		return size;
	}


	private void init()
	{
		// Every element of types must be a FieldItem, because itemByName and setValue cast to it.
		dsc = new JComboBox(new ItemListModel(types));
		dsc.setMaximumRowCount(MAXROW);

		name = new JTextField(25)
		{
			public Dimension getPreferredSize()
			{
				return getDefSize(super.getPreferredSize());
			}
			public Dimension getMinimumSize()
			{
				return getDefSize(super.getPreferredSize());
			}
			public Dimension getMaximumSize()
			{
				return getDefSize(super.getPreferredSize());
			}
		};
		name.setEditable(false);
		operation = new ConditionUI();
	
    
		operation.setFont(operation.getFont().deriveFont(Font.BOLD));
		operation.setForeground(Color.blue);

		dataType = new JTextField(10)
		{
			public Dimension getPreferredSize()
			{
				return getDefSize(super.getPreferredSize());
			}
			public Dimension getMinimumSize()
			{
				return getDefSize(super.getPreferredSize());
			}
			public Dimension getMaximumSize()
			{
				return getDefSize(super.getPreferredSize());
			}
		};
		dataType.setEditable(false);

		data = new InputPane(own, docTypeRenderers)
		{
			public Dimension getPreferredSize()
			{
				return getDefSize(super.getPreferredSize());
			}
			public Dimension getMinimumSize()
			{
				return getDefSize(super.getPreferredSize());
			}
			public Dimension getMaximumSize()
			{
				return getDefSize(super.getPreferredSize());
			}
		};

		joinName = new JCheckBox(new JoinNameAction());
		joinName.setText("Объединять в списке одноимённые поля для различных типов документов");
		joinName.setToolTipText("В выпадающем списке одноименные поля для всех типов документов показываются как одно");

		shortName = new JCheckBox(new ShortNameAction());
		shortName.setText("Выводить в условии только название поля");
		shortName.setToolTipText("В полях сравнения выводятся имена полей");

		// Both sources route to actionPerformed, which writes the panel into the comparator.
		dsc.addActionListener(this);
		data.addActionListener(this);

    JLabel helper = new JLabel("Щёлкните мышкой по значку условия для смены знака условия.");
    helper.setFont(helper.getFont().deriveFont(Font.BOLD));
    helper.setForeground(Color.blue);
    helper.setBorder(new SayBorder(operation));

		GridBagTools gbt = new GridBagTools(this);

		gbt.first().putAt(GridBagConstraints.NORTHWEST).fillHorizontal().last().add(helper);

		// The weights split extra horizontal space among the name, type and value fields.
		gbt.first().fillBoth().resizeHorizontal().weight(0.20, 0.0).add(name);
		gbt.noResize().noWeight().labelInsets().add(operation);
		gbt.first().fillBoth().resizeHorizontal().weight(0.15, 0.0).add(dataType);
		gbt.fillBoth().resizeHorizontal().weight(0.60, 0.0).last().add(data);
		gbt.first().fillAndResizeHorizontal().last().add(dsc);
		gbt.first().fillAndResizeHorizontal().last().add(joinName);
		gbt.first().fillAndResizeHorizontal().last().add(shortName);
	}

	public void setChangeListener(FocusableUI c)
	{
		// Writes the panel's current state into the outgoing comparator before it is replaced;
		// this is skipped while isNew is still true.
		if (comparator != null)
		{
			setValue();
			comparator.revalidate();
			comparator.repaint();
		}

		if (c != null && (c instanceof ComparatorUI))
		{
			isNew = true;
			setEnabled(true);
			comparator = (ComparatorUI)c;
			IComparator cmp = comparator.getComparator();

			operation.setComparator(comparator);

			// The value must be non-null, since toString() is called on it below.
			Object o = cmp.value();

			// Selecting in the combo fires an action event that runs setType and fills the name,
			// while setValue returns early because isNew is true.
			setSelected(cmp.getMethod(), cmp.getDocType());
			// valClass was just updated by setType through that combo event.
			data.setText(o.toString(), valClass);
		}
		else
		{
			// comparator is cleared first, so the action fired by clearing the combo skips
			// setValue and checkValue.
			comparator = null;
			dsc.setSelectedItem(null);
			name.setText("");
			dataType.setText("");
			data.setText("", valClass);
			setEnabled(false);
		}

		isNew = false;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();

		if (src instanceof JComboBox)
		{
			Object item = ((JComboBox)src).getSelectedItem();

			// Only a FieldItem selection changes the type and name; after any action the
			// comparator is rebuilt and checked.
			if (item instanceof FieldItem)
			{
				setType(((FieldItem)item).getType());
				name.setText(((FieldItem)item).getName());
			}
		}
		else
		if (src instanceof InputPane)
		{

		}

		if (comparator != null)
		{
			setValue();
			checkValue();
		}
	}

	/**
	 * Rules: an ALL_DOC method is always valid; an unknown field or one without info is invalid;
	 * an empty source is valid only for a date-compatible field. Otherwise the source must be an
	 * instance of the field class. DocState, DocType, User and Org fields also accept a String.
	 * For an Integer field with a String source, the instance test fails and Integer is not among
	 * the four classes, so it returns false.
	 */
	public boolean checkComparator(ComparatorUI cmpUI)
	{
		IComparator cmp = cmpUI.getComparator();
		String name  = cmp.getMethod();

		if (name.equals(ALL_DOC))
			return true;

		FieldItem fi = itemByName(name, cmp.getDocType());
		if (fi == null)
			return false;

		IDocInfo inf = fi.getDocInfo();

		if (inf == null)
			return false;

		Object val = cmp.getSource();

		cmpClass = inf.getType().getObjectClass();

		if ((cmp instanceof AbstractComparator) && (val == null || val.toString().equals("")))
		{
			if ((dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass).isAssignableFrom(cmpClass))
				return true;
			else
				return false;
		}

		if (cmpClass.isInstance(val))
		{
			return true;
		}

		if ((cmpClass.equals(docStateClass == null ? (docStateClass = classForName("com.priretec.courier.doc.DocState")) : docStateClass)
				|| cmpClass.equals(docTypeClass  == null  ? (docTypeClass  = classForName("com.priretec.courier.doc.DocType"))  : docTypeClass)
				|| cmpClass.equals(userClass     == null  ? (userClass     = classForName("com.priretec.courier.doc.User"))     : userClass)
				|| cmpClass.equals(orgClass      == null  ? (orgClass      = classForName("com.priretec.courier.doc.Org"))      : orgClass))
				&& (val instanceof String))
		{
			return true;
		}

		return false;
	}

	/**
	 * Clears the error first so a now-valid value drops an earlier mark; needs a non-null
	 * comparator.
	 */
	private void checkValue()
	{
		setError(false);
		if (!checkComparator(comparator))
		{
			setError(true);
		}
	}

	private void setValue()
	{
		if (isNew)
			return;

		// The listener is told before the new comparator is built; the event source is the
		// attached ComparatorUI.
		if (changeListener != null && !blockChange)
			changeListener.stateChanged(new ChangeEvent(comparator));

		// Requires a FieldItem to be selected in the combo.
		FieldItem fi = (FieldItem)(dsc.getSelectedItem());

		IDocInfo inf = fi.getDocInfo();
		DocFieldType tp = inf.getType();
		cmpClass = tp.getObjectClass();
		String s = data.getText();

		if (s != null)
			s = s.trim();
		else
			s = "";

		Object val = s;
		char cond  = operation.getCondition();
		IComparator cmp = comparator.getComparator();

		try
		{
			// On a parse failure val stays the trimmed string, so checkComparator can then fail
			// its instance test and flag the error.
			if (s != null && !s.equals(""))
				val = tp.string2Object(s);
		}
		catch (Exception err)
		{

		}
			

		try
		{
			// Method-backed fields get a ValueComparator, all others a FieldComparator, both built
			// from the same name, condition, value, doc type and class.
			if (inf instanceof DocMethodInfo)
			{
				cmp = new ValueComparator(fi.getName(), cond, val, fi.getDocType(), cmpClass);
			}
			else
			{
				cmp = new FieldComparator(fi.getName(), cond, val, fi.getDocType(), cmpClass);
			}

			// If building the comparator throws, the attached comparator keeps its previous one.
			comparator.setComparator(cmp);
		}
		catch (Exception es)
		{
		}

		fieldChanged = false;
	}

	private void setType(DocFieldType type)
	{
		String tpName = null;
		String className = null;

		// Only method types supply a type name; for others null is passed to the condition and
		// input controls.
		if (type instanceof DocMethodType)
			className = ((DocMethodType)type).getTypeName();

		valClass = stringClass;

		if (valClass == null)
			valClass = (stringClass = classForName("java.lang.String"));

		if (type != null)
		{
			valClass = (type.getObjectClass());
			tpName = valClass.getName();

			// For java.math.BigDecimal the substring after the last dot is "BigDecimal", which is
			// then looked up in names.
			int i = tpName.lastIndexOf('.');

			tpName = (String)names.get(tpName.substring(i + 1));
			data.setEnabled(true);
		}
		else
		{
			// With no type the label is blank, input is disabled, and String stays the value
			// class.
			tpName = "";
			data.setEnabled(false);
		}
		operation.setType(valClass, className);
		dataType.setText(tpName);
		data.setType(valClass, className);
	}

	private void setError(boolean err)
	{
		data.setError(err);
		comparator.setError(err);
	}

	public void setSelected(String nm, String docType)
	{
		FieldItem fi = itemByName(nm, docType);
		// An unknown name leaves the current selection as it is.
		if (fi != null)
			dsc.setSelectedItem(fi);
	}

	/**
	 * Toggles only the combo, condition and input controls, without calling super; name and
	 * dataType are always read-only.
	 */
	public void setEnabled(boolean isEnable)
	{
		data.setEnabled(isEnable);
		dsc.setEnabled(isEnable);
		operation.setEnabled(isEnable);
	}

	public String getDescriptorFor(String method)
	{
		if (isShortName)
			return method;

		// A null doc type matches the first field with this name in any document type; an unknown
		// name such as foo gives "?foo?".
		FieldItem fi = itemByName(method, null);
		if (fi == null)
			return "?" + method + "?";
		IDocInfo inf = fi.getDocInfo();
		return inf.toString();
	}

	protected void setShortName(boolean isShort)
	{
		isShortName = isShort;

		// A null event asks the listener to redraw descriptors, not to take a new comparator.
		if (changeListener != null)
			changeListener.stateChanged(null);
	}

	private void refreshList(boolean b)
	{
		Object o = null;

		if (dsc.getSelectedItem() != null)
		{
			// A clone of the selection shows its doc type only when names are not joined, to match
			// the rebuilt list, and is reselected afterwards.
			o = ((FieldItem)(dsc.getSelectedItem())).clone();
			((FieldItem)o).showDocType(!b);
		}

		((ItemListModel)(dsc.getModel())).refreshList(b);

		if (o != null)
			dsc.setSelectedItem(o);
	}

	// An empty or generic doc type matches a field of any document type
	private FieldItem itemByName(String name, String docType)
	{
		Enumeration e = types.elements();

		while (e.hasMoreElements())
		{
			FieldItem fi = (FieldItem)e.nextElement();

			// Returns the first match in the order of types, or null.
			if (fi.getName().equals(name))
				if (docType == null || docType.equals("") || docType.equals("Атрибут") || docType.equals("Поле"))
					return fi;
				else
					if (docType.equals(fi.getDocType()))
						return fi;
		}
		return null;
	}

	private class JoinNameAction extends AbstractAction
	{
		public JoinNameAction()
		{
			super("JoinName");
		}
		public void actionPerformed(ActionEvent e)
		{
			JCheckBox b = (JCheckBox)e.getSource();
			refreshList(b.isSelected());
		}
	}

	private class ShortNameAction extends AbstractAction
	{
		public ShortNameAction()
		{
			super("ShortName");
		}
		public void actionPerformed(ActionEvent e)
		{
			JCheckBox b = (JCheckBox)e.getSource();
			setShortName(b.isSelected());
		}
	}

	/**
	 * Lazily resolved class cache, filled on first use by the conditional expressions that read
	 * it.
	 */
	private static Class docStateClass = null;
	private static Class docTypeClass  = null;
	private static Class     dateClass = null;
	private static Class    orgClass   = null;
	private static Class    userClass  = null;
	private static Class  stringClass  = null;

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, keeping the cause, so
     * field initialisers and expressions can call it.
     */
    static Class classForName(String className) {
      Class c;

      try {
       c = Class.forName(className);
      } catch (ClassNotFoundException e) {
       throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
      return c;
     }
}
