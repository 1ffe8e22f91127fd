/*
 * Prints long text as HTML in a text view: unless preformatted, setContent escapes markup
 * characters, turns leading spaces into non-breaking spaces, and breaks lines at newlines or at
 * the column width taken from the arguments.
 */
package com.priretec.courier.view.docview.form.field;

/**	Обрабатывает длинные символьные поля для печати.
*/

public class PrintFieldViewLongChar extends PrintFieldViewChar
{

	private
	int columns;
	
	private
	boolean preformatted;
	

	public void setArguments (ArgumentSet as)
	{
		columns =  as.getViewSize ().width;
		preformatted = as.isPreFormatted ();
	}

	public void setContent (String val)
	{
		StringBuffer htmlText = new StringBuffer ("<html>");
		if (val == null)  val = "";
		// Preformatted text goes after the html tag with no escaping or wrapping.
		if (preformatted) {
			htmlText.append (val);
			super.setContent (htmlText.toString ());
			return;
		}
		char c;
		int len = val.length ();
		int column = 0;
		boolean leadingSpace = true;
		for (int i = 0; i < len; i++) {
			c = val.charAt (i);
			switch (c) {
				case '\n':
					break;
				case ' ':
					if (leadingSpace) {
						htmlText.append ("&nbsp;");
					}
					else {
						htmlText.append (c);
					}
					column++;
					break;
				case '<':
					htmlText.append ("&lt;");
					column++;
					break;
				case '>':
					htmlText.append ("&gt;");
					column++;
					break;
				case '\"':
					htmlText.append ("&quot;");
					column++;
					break;
				case '/':
					htmlText.append ("&#47;");
					column++;
					break;
				case '&':
					htmlText.append ("&amp;");
					column++;
					break;
				default:
					htmlText.append (c);
					column++;
					break;
			}
			if (c != ' ')  leadingSpace = false;
			// With a width of 5, "abcdefg" becomes abcde, a break, then fg; a width of 0 never
			// matches, so only newlines break lines.
			if (c == '\n' || column == columns) {
				htmlText.append ("<br>");
				column = 0;
				leadingSpace = true;
			}
		}
		super.setContent (htmlText.toString ());
	}

}
