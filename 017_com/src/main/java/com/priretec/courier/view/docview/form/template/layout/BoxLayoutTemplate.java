/*
 * Reads an axis from layout arguments like "(Y_AXIS)" into a field, and later builds an
 * AdvancedBoxLayout on that axis. For a non-default axis, parseLayoutArguments must run before
 * setLayout.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.courier.view.docview.form.template.LayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;
import com.priretec.ui.layout.AdvancedBoxLayout;

import java.awt.Container;
import java.io.IOException;

import javax.swing.BoxLayout;

public class BoxLayoutTemplate extends LayoutTemplate {

  /**
   * Starts at 0, which is BoxLayout.X_AXIS, so calling setLayout without parsing first gives a
   * horizontal box.
   */
  private int axis;

  public void setLayout(Container target) {
    target.setLayout(new AdvancedBoxLayout(target, axis));
  }

  public void parseLayoutArguments(Parser par) throws IOException, EParseError {
    if (!par.currToken().word.equals("(")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    // An empty "()" fails here, because an axis name is required, unlike in the flow and tab
    // templates.
    if (par.currToken().type != 3) {
      throw new ESyntaxError(par.getLoc());
    }
    final String name = par.currToken().word;
    if (name.equals("X_AXIS"))
      axis = BoxLayout.X_AXIS;
    else if (name.equals("Y_AXIS"))
      axis = BoxLayout.Y_AXIS;
    else
      throw new EUnknownNameInSource(par.getLoc(), name);

    par.getToken();
    if (!par.currToken().word.equals(")")) {
      throw new ESyntaxError(par.getLoc());
    }
  }

}
