/*
 * Reads a color name and an optional thickness, as "(name)" or "(name, n)", and builds a Swing
 * line border from them.
 */
package com.priretec.courier.view.docview.form.template.border;

import com.priretec.courier.view.docview.form.template.BorderTemplate;
import com.priretec.courier.view.docview.form.template.ColorTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.awt.Color;
import java.io.IOException;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class LineBorderTemplate extends BorderTemplate {

    private Color color;
    /**
     * Used when the thickness is left out.
     */
    private int thickness = 1;

    public Border getBorder() {
        return new LineBorder(color, thickness);
    }

    public void parseBorderArguments(Parser p) throws IOException, EParseError {
        if (!p.currToken().word.equals("(")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 3) {
            throw new ESyntaxError(p.getLoc());
        }
        String name = p.currToken().word;

        // Colors are looked up by name; an unknown name gives null and is reported with its
        // location.
        this.color = ColorTemplate.getColorByName(name);
        if (this.color == null) {
            throw new EUnknownNameInSource(p.getLoc(), name);
        }
        p.getToken();

        // A ")" right after the color ends parsing, with the thickness still at its default of 1.
        if (p.currToken().word.equals(")")) {
            return;
        }
        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 1) {
            throw new ESyntaxError(p.getLoc());
        }
        this.thickness = Integer.parseInt(p.currToken().word);
        p.getToken();

        if (!p.currToken().word.equals(")")) {
            throw new ESyntaxError(p.getLoc());
        }
    }
}
