/*
 * Both constructors are empty, so any argument list is ignored.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class ListArgumentSet extends ComboBoxArgumentSet {

	public ListArgumentSet() {}

	public ListArgumentSet(List<String> args) {}

}
