/*
 * Reads two nested border specifications, outer then inner, in the form "(Outer(args),
 * Inner(args))", and combines them into a Swing compound border.
 */
package com.priretec.courier.view.docview.form.template.border;

import com.priretec.courier.view.docview.form.template.BorderTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.io.IOException;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class CompoundBorderTemplate extends BorderTemplate {

    private BorderTemplate bout;
    private BorderTemplate bin;

    /**
     * Needs a successful parse first, since both templates start as null; each call builds new
     * Swing borders from them.
     */
    public Border getBorder() {
        return new CompoundBorder(bout.getBorder(), bin.getBorder());
    }

    public void parseBorderArguments(Parser p) throws IOException, EParseError {
        //Outside border
        if (!p.currToken().word.equals("(")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        if (p.currToken().type != 3) {
            throw new ESyntaxError(p.getLoc());
        }
        String name = p.currToken().word;

        // getBorder(name) looks up a template for the name and returns null when the name is
        // unknown.
        bout = getBorder(name);
        if (bout == null) {
            throw new EUnknownNameInSource(p.getLoc(), name);
        }
        p.getToken();
        bout.parseBorderArguments(p);
        // The nested parse stops on its own ")", so this step moves on to the separating comma.
        p.getToken();

        if (!p.currToken().word.equals(",")) {
            throw new ESyntaxError(p.getLoc());
        }
        p.getToken();

        //Inside border
        if (p.currToken().type != 3) {
            throw new ESyntaxError(p.getLoc());
        }
        name = p.currToken().word;

        bin = getBorder(name);
        if (bin == null) {
            throw new EUnknownNameInSource(p.getLoc(), name);
        }
        p.getToken();
        bin.parseBorderArguments(p);
        p.getToken();

        // Like the nested calls above, this ends with the closing ")" still current for the
        // caller.
        if (!p.currToken().word.equals(")")) {
            throw new ESyntaxError(p.getLoc());
        }
    }
}
