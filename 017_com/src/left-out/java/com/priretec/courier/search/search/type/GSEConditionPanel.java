/*
 * Edits a field condition made of up to three parts, equal to, greater than and less than a value,
 * each a check box paired with a text field. Values are turned into objects and back by a Format
 * that the subclass sets in initFormat, which runs as the last step of initComponents. read copies
 * an existing comparator list into the fields. save validates the input and replaces the list only
 * when every check passes, so a failed save leaves the condition unchanged.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public abstract class GSEConditionPanel extends ConditionPanel
{
	protected JTextField  equalsField;
	protected JTextField  greaterField;
	protected JTextField  smallerField;
	protected JCheckBox    equalsButton;
	protected JCheckBox    greaterButton;
	protected JCheckBox    smallerButton;

	/**
	 * Null until initFormat runs; parseField and formatField both dereference it.
	 */
	protected Format format;
	/**
	 * Normal and disabled text colours taken from a fresh field. They show whether a field's value
	 * takes part in the condition, while the text itself is kept.
	 */
	private Color textColor;
	private Color dtextColor;

	public GSEConditionPanel( SearchCondition cond )
	{
		super( cond );
	}
	protected abstract void initFormat();

	protected void initComponents()
	{
		super.initComponents();

		equalsField   = new JTextField();
		greaterField  = new JTextField();
		smallerField  = new JTextField();
		equalsButton  = new JCheckBox();
		greaterButton = new JCheckBox();
		smallerButton = new JCheckBox();

		textColor = equalsField.getForeground();
		dtextColor = equalsField.getDisabledTextColor();

		// Equality excludes the bounds: checking equals clears greater and smaller, while each
		// bound listener below clears only equals, so greater and smaller can be checked together
		// as a range.
		equalsButton.addItemListener( new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				if( e.getStateChange() == ItemEvent.SELECTED )
				{
					equalsField.setForeground( textColor );
					greaterButton.setSelected( false );
					smallerButton.setSelected( false );
				}
				else
				{
					equalsField.setForeground( dtextColor );
				}
			}
		} );
		smallerButton.addItemListener( new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				if( e.getStateChange() == ItemEvent.SELECTED )
				{
					smallerField.setForeground( textColor );
					equalsButton.setSelected( false );
				}
				else
				{
					smallerField.setForeground( dtextColor );
				}
			}
		} );
		greaterButton.addItemListener( new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				if( e.getStateChange() == ItemEvent.SELECTED )
				{
					greaterField.setForeground( textColor );
					equalsButton.setSelected( false );
				}
				else
				{
					greaterField.setForeground( dtextColor );
				}
			}
		} );
		// Focusing a field checks its box, so a value typed into it takes part without a separate
		// click.
		equalsField.addFocusListener( new FieldListener( equalsButton ) );
		smallerField.addFocusListener( new FieldListener( smallerButton ) );
		greaterField.addFocusListener( new FieldListener( greaterButton ) );
		initFormat();
	}
	private class FieldListener extends FocusAdapter
	{
		private JCheckBox   check;
		public FieldListener( JCheckBox c )
		{
			check = c;
		}
		public void focusGained(FocusEvent e)
		{
			check.setSelected( true );
		}
	}

	public void read()
	{
		List list = condition.getComparatorList();
		if( list.isEmpty() ) return;
		// Comparators with other condition codes are ignored, and a later comparator with the same
		// code overwrites the earlier text.
		for( Iterator i = list.iterator(); i.hasNext(); )
		{
			IComparator c = (IComparator) i.next();
			// condition codes: -1 less, 0 equal, 1 greater
			switch( c.getCondition() )
			{
			case 0 :
				equalsField.setText( formatField( c.getSource() ) );
				equalsButton.setSelected( true );
				break;
			case 1 :
				greaterField.setText( formatField( c.getSource() ) );
				greaterButton.setSelected( true );
				break;
			case -1 :
				smallerField.setText( formatField( c.getSource() ) );
				smallerButton.setSelected( true );
				break;
			}
		}
	}
	public void save() throws Exception
	{
		// Only the bound values are kept for the range check below; the equality value is compared
		// with nothing.
		Object gr = null, sm = null;
		Vector v = new Vector();
		if( equalsButton.isSelected() )
		{
			IComparator c = condition.getField().getEmptyComparator();
			c.setCondition( 0 );
			String s = equalsField.getText();
			// An empty field, or text the format cannot parse, aborts with an
			// IllegalArgumentException naming the check box, with the parse error kept as its
			// cause.
			if( s.length() == 0 )
			{
				throw new IllegalArgumentException( "Поле \"" + equalsButton.getText() + "\" пусто" );
			}
			try
			{	c.setSource( parseField( s ) );
			}
			catch( Exception ex )
			{
				throw (IllegalArgumentException) new IllegalArgumentException( "Неверный формат поля \"" + equalsButton.getText() + "\"" ).initCause(ex);
			}
			v.add( c );
		}
		if( greaterButton.isSelected() )
		{
			IComparator c = condition.getField().getEmptyComparator();
			c.setCondition( 1 );
			String s = greaterField.getText();
			if( s.length() == 0 )
			{
				throw new IllegalArgumentException( "Поле \"" + greaterButton.getText() + "\" пусто" );
			}
			try
			{
				gr = parseField( s );
				c.setSource( gr );
			}
			catch( Exception ex )
			{
				throw (IllegalArgumentException) new IllegalArgumentException( "Неверный формат поля \"" + greaterButton.getText() + "\"" ).initCause(ex);
			}
			v.add( c );
		}
		if( smallerButton.isSelected() )
		{
			IComparator c = condition.getField().getEmptyComparator();
			c.setCondition( -1 );
			String s = smallerField.getText();
			if( s.length() == 0 )
			{
				throw new IllegalArgumentException( "Поле \"" + smallerButton.getText() + "\" пусто" );
			}
			try
			{
				sm = parseField( s );
				c.setSource( sm );
			}
			catch( Exception ex )
			{
				throw (IllegalArgumentException) new IllegalArgumentException( "Неверный формат поля \"" + smallerButton.getText() + "\"" ).initCause(ex);
			}
			v.add( c );
		}
		if( v.isEmpty() )
		{
			throw new IllegalArgumentException("Не выбрано ни одно условие");
		}
		// The value must lie above the greater bound and below the smaller one, so smaller must
		// exceed greater. Greater 5 with smaller 10 passes, while 5 and 5 are rejected because
		// compareTo returns 0. Both values must be Comparable.
		if( sm != null && gr != null &&
			((Comparable) sm).compareTo(gr) <= 0 )
		{
			throw new IllegalArgumentException("Значение в поле \"" + smallerButton.getText() + "\" " +
							"\nдолжно превышать значение в поле \"" + greaterButton.getText() + "\"");
		}
		condition.setComparatorList( v );
	}


	protected Object parseField( String source ) throws ParseException
	{
		// The position records how far the format got, and an index still at 0 means nothing was
		// read. Text after a parsed prefix is ignored, so with a number format "12abc" yields 12.
		ParsePosition parsePosition = new ParsePosition(0);
		Object obj = format.parseObject( source, parsePosition );
		if (parsePosition.getIndex() == 0)
		{
			throw new ParseException( "Unparseable string: \"" + source + "\"", parsePosition.getErrorIndex() );
		}
		return obj;
	}
	protected String formatField( Object obj )
	{
		return format.format( obj );
	}
}
