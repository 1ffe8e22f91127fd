/*
 * Template for a text view that holds an optional text and icon. Parsed values are stored
 * directly, while setText and setIcon also fire property-change events. addViewTo creates the
 * component through ComponentFactory, applies the style and any text and icon, and adds it to the
 * pane at this template's position.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocTextView;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;
import com.priretec.ui.UITools;

import java.io.IOException;

import javax.swing.Icon;

public class TextViewTemplate
    extends StyledViewTemplate {
  private String text;
  private Icon icon;

  public TextViewTemplate() {
  }

  public String getText() {
    return text;
  }

  /**
   * Listeners receive the old and new text; parseAttrib assigns the field without firing an event.
   */
  public void setText(String text) {
    String oldValue = this.text;
    this.text = text;
    firePropertyChange("text", oldValue, this.text);
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    Icon oldValue = this.icon;
    this.icon = icon;
    firePropertyChange("icon", oldValue, this.icon);
  }

  /** Вставить представление в заданное место */
  public void addViewTo(ITemplatedPane pane) {
    IDocTextView view = ComponentFactory.newDocTextView();
    configureView(view);
    pane.addStyledView(view, getPos());
  }

  protected void configureView(IDocTextView view) {
    super.configureView(view);
    // A null text or icon leaves the view's own value untouched.
    if (text != null) {
      view.setText(text);
    }
    if (icon != null) {
      view.setIcon(icon);
    }
  }

  public void parse(IContainerTemplate owner, Parser parser) throws IOException, EParseError {
    super.parse(owner, parser);
  }

  public void parseAttrib(String name,
                          IContainerTemplate owner, Parser parser) throws
      IOException, EParseError {
    if (name.equals("Text")) {
      text = parseText(parser);
    }
    else if (name.equals("Icon")) {
      icon = parseIcon(parser);
    }
    else {
      super.parseAttrib(name, owner, parser);
    }
    // After any attribute, a template that still has no name gets one built from its string form
    // and getNextCount().
    if (getName() == null) {
      setName("" + this + "" + this.getNextCount());
    }
  }

  protected Icon parseIcon(Parser parser) throws IOException, EParseError {
    // The icon value must be a token of type 2; its word is passed to UITools.loadImageIcon.
    if (parser.currToken().type != 2) {
      throw new ESyntaxError(parser.getLoc());
    }
    return UITools.loadImageIcon(parser.currToken().word);
  }
}
