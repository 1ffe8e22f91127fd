/*
 * Reads a nested border specification and a title text, as "(Name(args), text)", and wraps the
 * built inner border in a Swing titled border.
 */
package com.priretec.courier.view.docview.form.template.border;

import com.priretec.courier.view.docview.form.template.BorderTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.io.IOException;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class TitledBorderTemplate extends BorderTemplate {

    private BorderTemplate border;
    private String text;

    /**
     * Requires a successful parse first, because the nested template starts as null.
     */
    public Border getBorder() {
        return new TitledBorder(border.getBorder(), text);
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

        border = getBorder(name);
        if (border == null) {
            throw new EUnknownNameInSource(p.getLoc(), name);
        }
        p.getToken();

        border.parseBorderArguments(p);
        // The nested parse leaves its own ")" current, so this step moves on to the comma.
        p.getToken();

        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        // The title must be a type 2 token, the same kind that is accepted as text for names and
        // tool tips.
        if (p.currToken().type != 2) {
            throw new ESyntaxError(p.getLoc());
        }
        text = p.currToken().word;
        p.getToken();

        if (!p.currToken().word.equals(")")) {
            throw new ESyntaxError(p.getLoc());
        }
    }
}
