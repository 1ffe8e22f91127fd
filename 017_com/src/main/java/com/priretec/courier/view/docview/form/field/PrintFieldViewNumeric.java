package com.priretec.courier.view.docview.form.field;

import com.priretec.ui.field.NumericDocument;

import java.text.NumberFormat;

/**	Обрабатывает правильно маскированные числовые поля для печати.
*/

public
class PrintFieldViewNumeric extends PrintFieldViewCurrency
{

	/**	Вспомогательный документ, через который текст поля
	приводится к заданной маске.
	*/
	private NumericDocument nd = new NumericDocument ();
	

	public PrintFieldViewNumeric ()
	{
		super (
			NumberFormat.getNumberInstance ()
		);
	}


	public
	void setContent (String val)
	{
		try {
			// The document is cleared first, so earlier content does not mix with the new value.
			nd.remove (0, nd.getLength ());
			nd.insertString (0, val, null);
			val = nd.getText ();
		}
		catch (Exception ex) {
		}
		// Writes to the text view directly, so the inherited number format is not applied.
		textView.setText (val);
	}


	public
	void setArguments (ArgumentSet as)
	{
		try {
			// A mask that cannot be set is ignored, and the number format is still set up below.
			nd.setMask (as.getMask (), as.groupDivisor (), as.fractionDivisor ());
		}
		catch (Exception ex) {
		}
		super.setArguments (as);
	}

}
