/*
 * Reads a bevel style, given as "(LOWERED)" or "(RAISED)", and builds a Swing bevel border of that
 * style when asked.
 */
package com.priretec.courier.view.docview.form.template.border;

import com.priretec.courier.view.docview.form.template.BorderTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.io.IOException;

import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class BevelBorderTemplate extends BorderTemplate {

    /**
     * Protected so the soft bevel subclass can reuse the parsed style.
     */
    protected int type;

    public Border getBorder() {
        return new BevelBorder(type);
    }

    /**
     * Starts with "(" as the current token and returns with ")" still current, without consuming
     * it, so the caller moves past it.
     */
    public void parseBorderArguments(Parser p) throws IOException, EParseError {
        if (!p.currToken().word.equals("(")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 3) {
            throw new ESyntaxError(p.getLoc());
        }
        String s = p.currToken().word;

        // Names are case-sensitive, and any other name is reported as unknown at its location.
        if (s.equals("LOWERED")) {
            type = BevelBorder.LOWERED;
        } else {
            if (s.equals("RAISED")) {
                type = BevelBorder.RAISED;
            } else {
                throw new EUnknownNameInSource(p.getLoc(), s);
            }
        }
        p.getToken();

        if (!p.currToken().word.equals(")")) {
            throw new ESyntaxError(p.getLoc());
        }
    }
}
