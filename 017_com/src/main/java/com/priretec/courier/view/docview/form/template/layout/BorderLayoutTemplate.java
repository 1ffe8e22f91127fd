/*
 * Installs a plain BorderLayout on a container and turns a child's constraint text such as "{
 * NORTH }" into the matching BorderLayout region constant that add() expects. It keeps no state,
 * so one instance can serve any number of containers and children.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.courier.view.docview.form.template.LayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;

public class BorderLayoutTemplate extends LayoutTemplate {

  public void setLayout(Container target) {
    target.setLayout(new BorderLayout());
  }

  /**
   * On entry the current token must be the opening brace. On return the parser still sits on the
   * closing brace, so the caller must advance past it itself.
   */
  public Object parseLayoutConstraints(Parser par) throws IOException, EParseError {

    if (!par.currToken().word.equals("{")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().type != 3) {
      throw new ESyntaxError(par.getLoc());
    }
    final String name = par.currToken().word;
    final String constraint;
    if (name.equals("NORTH"))
      constraint = BorderLayout.NORTH;
    else if (name.equals("SOUTH"))
      constraint = BorderLayout.SOUTH;
    else if (name.equals("EAST"))
      constraint = BorderLayout.EAST;
    else if (name.equals("WEST"))
      constraint = BorderLayout.WEST;
    else if (name.equals("CENTER"))
      constraint = BorderLayout.CENTER;
    else
      throw new EUnknownNameInSource(par.getLoc(), name);

    par.getToken();
    if (!par.currToken().word.equals("}")) {
      throw new ESyntaxError(par.getLoc());
    }

    return constraint;
  }

}
