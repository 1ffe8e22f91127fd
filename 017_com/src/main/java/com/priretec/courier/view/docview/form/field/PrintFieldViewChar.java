package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.form.DocPrintFieldView;
import com.priretec.courier.view.docview.form.DocTextView;
import com.priretec.courier.view.docview.form.ViewStyle;

import java.awt.Graphics;

/**	Обрабатывает символьные поля для печати.
*/

public
class PrintFieldViewChar extends DocPrintFieldView
{

	protected
	DocTextView textView;

	public
	PrintFieldViewChar ()
	{
		textView = new DocTextView ();
		// The text view is the component the base class works with.
		comp = textView;
	}
	
	public
	void setLayoutGraphics (Graphics g)
	{
		textView.setLayoutGraphics (g);
	}

	/**
	 * Plain character fields take no arguments.
	 */
	public
	void setArguments (ArgumentSet as)
	{
	}

	/**	Устанавливает внешний вид поля в соответствии со стилем просмотра.
	@param	s стиль просмотра поля.
	*/
	public
	void setStyle (ViewStyle s)
	{
		// A null style leaves the current style in place.
		if (s == null)  return;
		super.setStyle (s);
		textView.setStyle (s);
	}

	public
	void setContent (String val)
	{
		textView.setText (val);
	}

}
