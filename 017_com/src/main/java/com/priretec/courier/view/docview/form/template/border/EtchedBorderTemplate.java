/*
 * Reads an etch style, LOWERED or RAISED, from a parenthesised argument and builds a Swing etched
 * border with it.
 */
package com.priretec.courier.view.docview.form.template.border;

import com.priretec.courier.view.docview.form.template.BorderTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.io.IOException;

import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class EtchedBorderTemplate extends BorderTemplate {

    private int type;

    public Border getBorder() {
        return new EtchedBorder(type);
    }

    /**
     * Starts on "(" and finishes on ")" without moving past it, so the caller advances.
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

        // Matching is case-sensitive, so "lowered" is rejected as an unknown name.
        if (s.equals("LOWERED")) {
            type = EtchedBorder.LOWERED;
        } else {
            if (s.equals("RAISED")) {
                type = EtchedBorder.RAISED;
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
