/*
 * Template for an input field. The Type attribute names the field kind and its argument list,
 * which are stored in a FieldArgumentSet. The Editable attribute accepts several yes/no words.
 * `addViewTo` asks ComponentFactory for a view of that type, fails when none exists, and
 * configures the view with the arguments, editability and inherited style. `parse` requires both
 * Type and Name.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.field.FieldArgumentSet;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;

import java.io.IOException;
import java.util.Vector;

/**
 * Шаблон поля ввода
 */
public class FieldViewTemplate extends StyledViewTemplate {
	public void addViewTo(ITemplatedPane pane) {
		IDocFieldView view = ComponentFactory.newDocFieldView(type);
		// A type the current factory does not know stops view building with a RuntimeException
		// naming the type.
		if (view == null)
			throw new RuntimeException("Неизвестный тип поля: " + type);
		configureView(view);
		pane.addFieldView(view, getPos());
	}
	
	protected void configureView(IDocFieldView view) {
		view.setArguments(args);
		view.setEditable(editable);
		super.configureView(view);
	}
	
	public void parse(IContainerTemplate owner, Parser p) throws IOException, EParseError {
		super.parse(owner, p);
		if (type == null)
			throw new EParseError(p.getLoc(), "Не указан обязательный параметр Type");
		if (getName() == null)
			throw new EParseError(p.getLoc(), "Не указан обязательный параметр Name");
	}
	
	public void parseAttrib(String name, IContainerTemplate owner, Parser p) throws IOException, EParseError {
		if (name.equals("Type")) {
			type = parseType(p);
		} else if (name.equals("Editable")) {
			editable = parseEditable(p);
		} else {
			super.parseAttrib(name, owner, p);
		}
	}
	
	/**
	 * Reads `Type(arg, …)` and stores the type and its argument words in `args` as a side effect.
	 * For example, `Date(a, b)` gives type "Date" with ["a", "b"], and `Date()` gives an empty
	 * list. A comma followed directly by ")" also ends the list. The parser is left on the closing
	 * parenthesis.
	 */
	protected String parseType(Parser p) throws IOException, EParseError{
		if (p.currToken().type != 3)
			throw new ESyntaxError(p.getLoc());
		String type = p.currToken().word;
		// parse the field component's argument list
		p.getToken();
		if (!p.currToken().word.equals("("))
			throw new ESyntaxError(p.getLoc());
		Vector<String> argList = new Vector<String>();
		while (true) {
			p.getToken();
			String s = p.currToken().word;
			if (s.equals(")")) break;
			argList.addElement(s);
			p.getToken();
			s = p.currToken().word;
			if (s.equals(")")) break;
			// Anything other than a comma or ")" after an argument is a syntax error.
			if (!s.equals(","))
				throw new ESyntaxError(p.getLoc());
		}
		args.set(type, argList);
		return type;
	}
	
	private static final String[]	valuesTrue = {"true", "enable", "on", "yes", "да", "вкл", "1"},
			valuesFalse = {"false", "disable", "off", "no", "нет", "выкл", "0"};
	
	/**
	 * The word is lowercased and compared against the true and false words in pairs, so "Да" gives
	 * true and "OFF" gives false. An unrecognised word gives false, and a null word gives true.
	 */
	protected boolean parseEditable(Parser p) throws IOException, EParseError{
		if (p.currToken().type != 3)
			throw new ESyntaxError(p.getLoc());
		String type = p.currToken().word;
		if (type != null) {
			type = type.toLowerCase();
			// Both arrays are indexed by the same `i`, so they must keep equal lengths.
			for (int i = 0; i < valuesTrue.length; i++) {
				if (type.equals(valuesTrue[i])) return true;
				if (type.equals(valuesFalse[i])) return false;
			}
			return false;
		}
		return true;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		firePropertyChange("type", oldType, type);
	}
	
	public ArgumentSet getArgs() {
		return args;
	}
	
	public void setArguments(ArgumentSet newArgs) {
		ArgumentSet oldArgs = args;
		args = newArgs;
		firePropertyChange("arguments", oldArgs, args);
	}
	
	private String type;
	private ArgumentSet args = new FieldArgumentSet();
	/**
	 * Defaults to editable when no Editable attribute appears. It is protected so subclasses can
	 * read it.
	 */
	protected boolean editable = true;
}
