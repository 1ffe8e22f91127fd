/*
 * Shows a choice field on printed output as a printable combo box whose list comes either from a
 * database reference or from a comma-separated list in the arguments; setContent puts the stored
 * text straight into the box, and getContent returns null so nothing is read back from the printed
 * view.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.PrintableComboBox;
import com.priretec.courier.view.docview.comp.models.ComboBoxListModel;
import com.priretec.courier.view.docview.comp.models.ComboBoxReferModel;
import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.ViewStyle;

import java.util.StringTokenizer;
import java.util.Vector;

/**	Реализует поле документа, показываемое на принтере.
*/

public
class PrintFieldViewComboBox extends DocFieldView
{
	
	protected
	PrintableComboBox	combo;

	public PrintFieldViewComboBox ()
	{
		comp = combo = createField ();		
	}

	protected
	PrintableComboBox createField ()
	{
		return new PrintableComboBox ();
	}

	/**
	 * Always null: this print view gives back no content.
	 */
	public
	String getContent ()
	{
		return null;
	}

	/**	Устанавливает внешний вид поля в соответствии со стилем просмотра.
	@param	s стиль просмотра поля.
	*/
	public
	void setStyle (ViewStyle s)
	{
		if (s == null)  return;
		super.setStyle (s);
		combo.setHorizontalAlignment (s.getAlignmentX ());
	}

	public
	void setContent (String val)
	{
		combo.setText (val);
	}

	public
	void setArguments (ArgumentSet args)
	{
		if (args.isListAtDB ()) {
			combo.setModel (new ComboBoxReferModel (
				args.getSource (),
				args.getListShowColumn (),
				args.getListReturnColumn (),
				args.isLinkedDictionary ()
			));
		}
		else {
			Vector v = new Vector ();
			// StringTokenizer drops empty pieces, so a source of "a,,b" gives the two items a and
			// b; spaces around commas are kept.
			StringTokenizer st = new StringTokenizer (args.getSource (), ",");
			while (st.hasMoreTokens ()) {
				v.add (st.nextToken ());
			}
			combo.setModel (new ComboBoxListModel (v));
		}
	}

}
