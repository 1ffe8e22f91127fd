/*
 * Reads four side widths and an optional color name, as "(t, l, b, r)" or "(t, l, b, r, name)",
 * and passes them to a LinesBorder. The color stays black when it is left out.
 */
package com.priretec.courier.view.docview.form.template.border;

import com.priretec.courier.view.docview.form.template.BorderTemplate;
import com.priretec.courier.view.docview.form.template.ColorTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;
import com.priretec.ui.border.LinesBorder;

import java.awt.Color;
import java.io.IOException;

import javax.swing.border.Border;

public class LinesBorderTemplate extends BorderTemplate {

    private int top;
    private int left;
    private int bottom;
    private int right;
    /**
     * Kept when the argument list ends after the fourth number.
     */
    private Color color = Color.black;

    public Border getBorder() {
        return new LinesBorder(top, left, bottom, right, color);
    }

    /**
     * Unlike the empty border, all four numbers are needed and there is no single-value shorthand.
     * The method returns with the closing ")" still current.
     */
    public void parseBorderArguments(Parser p) throws IOException, EParseError {
        if (!p.currToken().word.equals("(")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 1) {
            throw new ESyntaxError(p.getLoc());
        }
        // Sizes must be numeric (type 1) tokens, read in top, left, bottom, right order, the same
        // order the LinesBorder constructor receives them.
        top = Integer.parseInt(p.currToken().word);
        p.getToken();

        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 1) {
            throw new ESyntaxError(p.getLoc());
        }
        left = Integer.parseInt(p.currToken().word);
        p.getToken();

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
        right = Integer.parseInt(p.currToken().word);
        p.getToken();

        // "(0, 0, 2, 0)" ends here and leaves the color black; a comma instead leads on to a color
        // name.
        if (p.currToken().word.equals(")")) {
            return;
        }
        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 3) {
            throw new ESyntaxError(p.getLoc());
        }
        String name = p.currToken().word;

        // An unknown color name gives null and is reported at its location.
        color = ColorTemplate.getColorByName(name);
        if (color == null) {
            throw new EUnknownNameInSource(p.getLoc(), name);
        }
        p.getToken();

        if (!p.currToken().word.equals(")")) {
            throw new ESyntaxError(p.getLoc());
        }
    }
}
