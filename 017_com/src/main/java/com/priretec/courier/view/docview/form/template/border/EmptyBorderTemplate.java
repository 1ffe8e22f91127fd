/*
 * Reads the insets of an empty Swing border, given either as one number for all four sides or as
 * four numbers in top, left, bottom, right order.
 */
package com.priretec.courier.view.docview.form.template.border;

import com.priretec.courier.view.docview.form.template.BorderTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;

import java.io.IOException;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class EmptyBorderTemplate extends BorderTemplate {

    private int top;
    private int left;
    private int bottom;
    private int right;

    public Border getBorder() {
        return new EmptyBorder(top, left, bottom, right);
    }

    /**
     * Only numeric (type 1) tokens are accepted as sizes, and the method returns with ")" still
     * current.
     */
    public void parseBorderArguments(Parser p) throws IOException, EParseError {
        if (!p.currToken().word.equals("(")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 1) {
            throw new ESyntaxError(p.getLoc());
        }
        top = Integer.parseInt(p.currToken().word);
        p.getToken();

        // A single value applies to every side, so "(5)" gives 5 on top, left, bottom and right.
        if (p.currToken().word.equals(")")) {
            right = bottom = left = top;
            return;
        }
        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 1) {
            throw new ESyntaxError(p.getLoc());
        }
        left = Integer.parseInt(p.currToken().word);
        p.getToken();

        // Once a second value is given, all four are required; "(1,2)" fails here because ")"
        // stands where a comma must be.
        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 1) {
            throw new ESyntaxError(p.getLoc());
        }
        bottom = Integer.parseInt(p.currToken().word);
        p.getToken();

        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 1) {
            throw new ESyntaxError(p.getLoc());
        }
        // For example, "(1,2,3,4)" gives top 1, left 2, bottom 3 and right 4, the order the
        // EmptyBorder constructor takes.
        right = Integer.parseInt(p.currToken().word);
        p.getToken();

        if (!p.currToken().word.equals(")")) {
            throw new ESyntaxError(p.getLoc());
        }
    }
}
