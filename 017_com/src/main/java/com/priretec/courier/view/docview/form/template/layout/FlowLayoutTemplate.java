/*
 * Parses an optional alignment name from "(...)" into a field and creates a FlowLayout with it
 * when the layout is set. Each name maps to one FlowLayout constant. Any other name raises
 * EUnknownNameInSource at the parser's location.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.courier.view.docview.form.template.LayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.awt.Container;
import java.awt.FlowLayout;
import java.io.IOException;

public class FlowLayoutTemplate extends LayoutTemplate {

  /**
   * Kept when the arguments are "()", so an empty list gives a centred flow.
   */
  private int align = FlowLayout.CENTER;

  public void setLayout(Container target) {
    target.setLayout(new FlowLayout(align));
  }

  public void parseLayoutArguments(Parser par) throws IOException, EParseError {
    if (!par.currToken().word.equals("(")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    // Returning here leaves the parser on ")", the same place the full path ends, so callers see
    // one exit state either way.
    if (par.currToken().word.equals(")")) {
      return;
    }

    if (par.currToken().type != 3) {
      throw new ESyntaxError(par.getLoc());
    }
    final String name = par.currToken().word;
    if (name.equals("CENTER"))
      align = FlowLayout.CENTER;
    else if (name.equals("LEFT"))
      align = FlowLayout.LEFT;
    else if (name.equals("RIGHT"))
      align = FlowLayout.RIGHT;
    else if (name.equals("LEADING"))
      align = FlowLayout.LEADING;
    else if (name.equals("TRAILING"))
      align = FlowLayout.TRAILING;
    else
      throw new EUnknownNameInSource(par.getLoc(), name);

    par.getToken();
    if (!par.currToken().word.equals(")")) {
      throw new ESyntaxError(par.getLoc());
    }
  }

}
