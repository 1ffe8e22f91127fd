package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.PrintableCheckBox;

import javax.swing.JCheckBox;

/**	Реализует поле документа, показываемое на принтере в виде галочки:
<pre>
	[x]
</pre>
*/

public class PrintFieldViewCheck extends FieldViewCheck 
{

	protected
	JCheckBox createField ()
	{
		return new PrintableCheckBox ();
	}

	public
	String getContent ()
	{
		// A printed check box reports no content.
		return null;
	}

}
