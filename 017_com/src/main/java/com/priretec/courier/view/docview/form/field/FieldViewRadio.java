package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableRadioButton;
import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.IGroupableView;
import com.priretec.courier.view.docview.form.ViewStyle;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

/**	Реализует поле документа типа радиокнопка.
*/

public class FieldViewRadio extends DocFieldView implements ItemListener, IGroupableView 
{

	protected
	JRadioButton	radio;		

	/**	Позволяет замкнуть в одну группу несколько полей ввода,
	использующих радиокнопки. Определяется аргументом.
	*/
	protected
	String	groupName;

	/**	Иконка кнопки.
	*/
	protected
	Icon	icon;

	/**	Текст кнопки
	*/
	protected
	String	text;

	/**
	 * The component is created through createField, so subclasses can substitute their own radio
	 * button.
	 */
	public FieldViewRadio ()
	{
		comp = radio = createField ();
		radio.addItemListener (this);
		icon = null;
		text = "";
		groupName = null;
	}

	protected
	JRadioButton createField ()
	{
		return new FocusableRadioButton ();
	}

	/**	Устанавливает аргументы из объекта спецификации аргументов ...
	*/
	public
	void setArguments (ArgumentSet as)
	{
		// Takes values as given, so a null text or icon leaves the button's current text or icon.
		groupName = as.getGroupName ();
		icon = as.getIcon ();
		text = as.getText ();
		formatField ();
	}

	/**	Устанавливает характеристики компонента в соответствии с аргументами,
	считанными из документа. Структура имени следующая:
	<pre>
	RadioN(text[,icon[,groupName]])
	</pre>
	*/
	public
	void setArguments (Vector args)
	{
		int size = args.size ();
		try {
			// Cases fall through on purpose: with three arguments the group, icon and text are all
			// read, and with two the icon and text.
			switch (size) {
				case 3:
					groupName = (String)args.elementAt (2);
				case 2:
					{
						String iconName = (String)args.elementAt (1);
						// An empty icon name leaves the icon unchanged.
						if (iconName.length () != 0) {
						icon = new ImageIcon (iconName);
						}
					}
				case 1:
					text = (String)args.elementAt (0);
				case 0:
					break;
				default:
					throw new IllegalArgumentException (
					"Неверное количество аргументов поля Radio: " + size
					);
			}
			formatField ();
			return;
		}
		catch (IllegalArgumentException exc) { 
			throw exc; 
		}
		catch (Exception exc) { 
			// Any other failure, such as a non-string argument, is reported with all the arguments
			// joined by ", ".
			String s = "Неверные аргументы поля Radio: ";
			for (int i = 0; i < size; i++) {
				s += args.elementAt (i);
				if (i < size - 1)  s += ", ";
			}
			throw new IllegalArgumentException (s); 
		}
	}

	/**	Устанавливает внешний вид компонента в соответствии 
	с иконкой и надписью из запроса.
	*/
	protected
	void formatField ()
	{
		// A null icon or empty text keeps whatever the button already shows.
		if (icon != null) {
			radio.setIcon (icon);
		}
		if (text != null && text.length () != 0) {
			radio.setText (text);
		}
	}

	/**	Устанавливает действие связи с другим документом при нажатии
	на кнопку.
	*/
	public
	void setLinkAction (Action action)
	{
		radio.addActionListener (new FieldLinkAction (action));
	}

	public
	void setContent (String val)
	{
		// Only "1" or "true" in any case selects the button; anything else, null included, clears
		// it.
		boolean result = 
			"1".equals (val) || 
			"true".equalsIgnoreCase (val);
		radio.setSelected (result);
	}

	public
	String getContent ()
	{
		// Always "1" or "0", matching what setContent accepts.
		return radio.isSelected () ? "1" : "0";
	}

	/**	Устанавливает внешний вид поля в соответствии со стилем просмотра.
	@param	s стиль просмотра поля.
	*/
	public
	void setStyle (ViewStyle s)
	{
		super.setStyle (s);
		radio.setHorizontalAlignment (s.getAlignmentX ());
		radio.setVerticalAlignment (s.getAlignmentY ());
	}

	public
	void setEditingEnabled (boolean b)
	{
		// The button is enabled only if the field is editable and b is true.
		radio.setEnabled (isEditable () && b);
	}

	public
	void itemStateChanged (ItemEvent e)
	{
		// Every selection change, including one made by setContent, is reported as a field change.
		fireFieldViewChanged ();
	}

	public
	String getGroupName ()
	{
		return groupName;
	}
}
