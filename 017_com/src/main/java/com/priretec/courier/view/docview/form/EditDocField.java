/*
 * A document field whose value lives in a view. Reads return the view's content, and writes
 * convert the value to a string through the field type before setting the view. It is never
 * persistent.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.DocField;

public class EditDocField extends DocField
{
	private static final long serialVersionUID = -8734957446240665754L;
	private IDocFieldView view;

	public EditDocField(IDocFieldView view)
	{
		super(view.getName());
		this.view = view;
	}

	public IDocFieldView getView() {
		return view;
	}

	public boolean isMonofield()
	{
		// Only table views count as multi-valued.
		return (!(view instanceof DocTableView));
	}

	@Override
	public String getValue()
	{
		return view.getContent();
	}

	@Override
	public void assign(DocField field)
	{
		// Copying takes the source's binary value, which is converted to a string by the field
		// type.
		setValue(field.getBinValue());
	}

	@Override
	public void setValue(String value)
	{
		setValue((Object) value);
	}

	public void setValue(Object value)
	{
		view.setContent(type.object2String(value));
	}

	@Override
	public Object getBinValue()
	{
		return getValue();
	}

	@Override
	public Object getObjectValue()
	{
		return getValue();
	}

	@Override
	public boolean isPersistent()
	{
		return false;
	}
}
