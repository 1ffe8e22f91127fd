/*
 * Template for a button. It keeps the text and icon read from the "Text" and "Icon" attributes,
 * with any other attribute handled by the styled-view parent. `addViewTo` asks ComponentFactory
 * for a button view, copies the text, icon and inherited style into it, and places it on the pane
 * at the template's position. After parsing, a Name attribute is required.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocButtonView;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;
import com.priretec.ui.UITools;

import java.io.IOException;

import javax.swing.Icon;

/**
 * Шаблон кнопки
 */
public class ButtonViewTemplate extends StyledViewTemplate {
	public String getText() {
		return text;
	}
	
	public void setText(String newText) {
		String oldText = text;
		text = newText;
		// Listeners receive the old and new text, so a change is announced even when the text is
		// replaced with null.
		firePropertyChange("text", oldText, text);
	}
	
	public Icon getIcon() {
		return icon;
	}
	
	public void setIcon(Icon newIcon) {
		Icon oldIcon = icon;
		icon = newIcon;
		firePropertyChange("icon", oldIcon, icon);
	}
	
	public void addViewTo(ITemplatedPane pane) {
		IDocButtonView view = ComponentFactory.newDocButtonView();
		// The view is fully configured before the pane receives it.
		configureView(view);
		pane.addButtonView(view, getPos());
	}
	
	protected void configureView(IDocButtonView view) {
		view.setText(text);
		view.setIcon(icon);
		// Button-specific values are set first, then the inherited styling is applied.
		super.configureView(view);
	}
	
	public void parseAttrib(String name, IContainerTemplate owner, Parser p) throws IOException, EParseError {
		if (name.equals("Text")) {
			text = parseText(p);
		} else if (name.equals("Icon")) {
			icon = parseIcon(p);
		} else {
			super.parseAttrib(name, owner, p);
		}
	}
	
	public void parse(IContainerTemplate owner, Parser p) throws IOException, EParseError {
		super.parse(owner, p);
		// The check runs after the inherited parse, which is where attributes such as Name are
		// read.
		if (getName() == null)
			throw new EParseError(p.getLoc(), "Не указан обязательный параметр Name");
	}
	
	private String text;
	private Icon icon;
	
	protected Icon parseIcon(Parser p) throws IOException, EParseError {
		// Only a token of type 2 is accepted. Its word is passed unchanged to
		// UITools.loadImageIcon.
		if (p.currToken().type != 2)
			throw new ESyntaxError(p.getLoc());
		return UITools.loadImageIcon(p.currToken().word);
	}
}
