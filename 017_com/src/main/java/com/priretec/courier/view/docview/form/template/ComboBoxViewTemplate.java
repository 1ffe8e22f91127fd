/*
 * Template for a drop-down list. Its only own attribute, Source, fills a FieldArgumentSet that is
 * handed to a new FieldViewComboBox before the inherited styling is applied and the view is placed
 * on the pane. The source can be a single type-2 token or a braced reference parsed by
 * `parseRefer`, which ColumnViewTemplate also uses.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.field.FieldArgumentSet;
import com.priretec.courier.view.docview.form.field.FieldViewComboBox;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;

import java.io.IOException;
import java.util.Vector;

/**
 * Шаблон выпадающего списка
 */
public class ComboBoxViewTemplate extends StyledViewTemplate {

	public void addViewTo(ITemplatedPane pane) {
		FieldViewComboBox view = new FieldViewComboBox();
		configureView(view);
		pane.addStyledView(view, getPos());
	}
	
	protected void configureView(FieldViewComboBox view) {
		// The source argument set is passed to the view before the inherited configuration runs.
		view.setSource(args);
		super.configureView(view);
	}
	
	public void parseAttrib(String name, IContainerTemplate owner, Parser p) throws IOException, EParseError {
		if (name.equals("Source")) {
			if (p.currToken().type == 2)
				args.setSource(p.currToken().word);
			else {
				parseRefer(p, args);
			}
		} else {
			super.parseAttrib(name, owner, p);
		}
	}
	
	public void parse(IContainerTemplate owner, Parser p) throws IOException, EParseError {
		super.parse(owner, p);
	}
	
	private ArgumentSet args = new FieldArgumentSet();
	
	/**
	 * Reads `{ source , showColumn , returnColumn [ , noLinkedDict ] }`, where each name must be a
	 * type-3 token. For example, `{ Dict , Name , Id }` sets the three names and stores "false" as
	 * noLinkedDict. The parser is left on the closing brace, which is checked but not consumed.
	 */
	static void parseRefer(Parser p, ArgumentSet args) throws IOException, EParseError {
		Vector<String> list = new Vector<String>();
		if (!p.currToken().word.equals("{"))
			throw new ESyntaxError(p.getLoc());
		p.getToken();
		
		if (p.currToken().type != 3)
			throw new ESyntaxError(p.getLoc());
		args.setSource(p.currToken().word);
		p.getToken();
		
		
		if (!p.currToken().word.equals(","))
			throw new ESyntaxError(p.getLoc());
		p.getToken();
		
		if (p.currToken().type != 3)
			throw new ESyntaxError(p.getLoc());
		args.setListShowColumn(p.currToken().word);
		p.getToken();
		
		
		if (!p.currToken().word.equals(","))
			throw new ESyntaxError(p.getLoc());
		p.getToken();
		
		if (p.currToken().type != 3)
			throw new ESyntaxError(p.getLoc());
		args.setListReturnColumn(p.currToken().word);
		p.getToken();
		
		// The fourth element is optional. When it is missing, "false" is stored explicitly so an
		// earlier value does not survive.
		if (p.currToken().word.equals(",")) {
			p.getToken();
			
			if (p.currToken().type != 3)
				throw new ESyntaxError(p.getLoc());
			args.setListAsNoLinkedDict(p.currToken().word);
			p.getToken();
		} else {
			args.setListAsNoLinkedDict("false");
		}
		
		if (!p.currToken().word.equals("}"))
			throw new ESyntaxError(p.getLoc());
	}
}
