/*
 * Configures a JTabbedPane rather than installing a LayoutManager. parseLayoutArguments reads an
 * optional tab placement and tab layout policy into fields, and setLayout applies both to the
 * pane. Per-child constraints parse into a map of name to value strings, one entry per "name =
 * value;" pair. Both parse methods start on the opening bracket and leave the parser on the
 * closing one.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.courier.view.docview.form.template.LayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Lexem;
import com.priretec.parser.Parser;

import java.awt.Container;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

public class TabbedPaneLayoutTemplate extends LayoutTemplate {

  /**
   * TOP and WRAP remain when the arguments are empty or give a placement only.
   */
  private int tabPlacement = JTabbedPane.TOP;
  private int tabLayoutPolicy = JTabbedPane.WRAP_TAB_LAYOUT;


  public void setLayout(Container target) {
    // Any other container is rejected, since placement and policy exist only on JTabbedPane.
    if (!(target instanceof JTabbedPane))
      throw new IllegalArgumentException("TabbedPaneLayout допустим только внутри TabbedPane");

    JTabbedPane panel = (JTabbedPane)target;
    panel.setTabPlacement(tabPlacement);
    panel.setTabLayoutPolicy(tabLayoutPolicy);
  }

  public void parseLayoutArguments(Parser par) throws IOException, EParseError {
    if (!par.currToken().word.equals("(")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().word.equals(")")) {
      return;
    }

    if (par.currToken().type != 3) {
      throw new ESyntaxError(par.getLoc());
    }
    String name = par.currToken().word;
    if (name.equals("TOP"))
      tabPlacement = JTabbedPane.TOP;
    else if (name.equals("BOTTOM"))
      tabPlacement = JTabbedPane.BOTTOM;
    else if (name.equals("LEFT"))
      tabPlacement = JTabbedPane.LEFT;
    else if (name.equals("RIGHT"))
      tabPlacement = JTabbedPane.RIGHT;
    else
      throw new EUnknownNameInSource(par.getLoc(), name);

    par.getToken();
    // A placement alone, as in "(BOTTOM)", ends here and keeps the default wrap policy.
    if (par.currToken().word.equals(")")) {
      return;
    }
    if (!par.currToken().word.equals(",")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().type != 3) {
      throw new ESyntaxError(par.getLoc());
    }
    name = par.currToken().word;
    if (name.equals("WRAP"))
      tabLayoutPolicy = JTabbedPane.WRAP_TAB_LAYOUT;
    else if (name.equals("SCROLL"))
      tabLayoutPolicy = JTabbedPane.SCROLL_TAB_LAYOUT;
    else
      throw new EUnknownNameInSource(par.getLoc(), name);

    par.getToken();
    if (!par.currToken().word.equals(")")) {
      throw new ESyntaxError(par.getLoc());
    }
  }

  public Object parseLayoutConstraints(Parser par) throws IOException, EParseError {
    if (!par.currToken().word.equals("{"))
      throw new ESyntaxError(par.getLoc());

    par.getToken();
    // Each call builds a fresh map. An empty "{}" returns it empty, and a repeated name keeps its
    // last value.
    Map tabParams = new HashMap();
    while(!par.currToken().word.equals("}")) {
      if (par.currToken().type != 3) {
        throw new ESyntaxError(par.getLoc());
      }
      final Lexem par_name_l = par.currToken();
      final String par_name_s = par_name_l.word;

      par.getToken();
      if ( !par.currToken().word.equals("=") ) {
        throw new ESyntaxError(par.getLoc());
      }

      par.getToken();
      // The value's token type is not checked, so any single token is stored as its word. Example:
      // "{ title = Main; }" yields a map with title mapped to "Main".
      final String par_val_s = par.currToken().word;
      tabParams.put(par_name_s, par_val_s);

      par.getToken();
      if ( !par.currToken().word.equals(";") ) {
        throw new ESyntaxError(par.getLoc());
      }

      par.getToken();
    }
    return tabParams;
  }

}
