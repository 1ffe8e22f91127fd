/*
 * Turns a positional, comma-separated list inside braces into a GridBagConstraints for a child.
 * Slots 0 to 7 fill gridx, gridy, gridwidth, gridheight, fill, ipadx, ipady and anchor, and slots
 * 8 and 9 fill weightx and weighty. Words of token type 3 are looked up in the shared static table
 * and words of type 1 are parsed as numbers. Any slot left out keeps its GridBagConstraints
 * default.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.courier.view.docview.form.template.LayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.Hashtable;

public class GridBagLayoutTemplate extends LayoutTemplate {

  public void setLayout(Container target) {
    target.setLayout(new GridBagLayout());
  }

  /**
   * One table serves the eight integer slots; the two weight slots take numbers only. A name is not
   * checked against the field it lands in, so "BOTH" in the gridx slot stores its integer value.
   */
  private static Hashtable vals = new Hashtable();
  static {
    put("RELATIVE", GridBagConstraints.RELATIVE);
    put("REMAINDER", GridBagConstraints.REMAINDER);

    put("NONE", GridBagConstraints.NONE);
    put("HORIZONTAL", GridBagConstraints.HORIZONTAL);
    put("VERTICAL", GridBagConstraints.VERTICAL);
    put("BOTH", GridBagConstraints.BOTH);

    put("CENTER", GridBagConstraints.CENTER);
    put("NORTH", GridBagConstraints.NORTH);
    put("NORTHEAST", GridBagConstraints.NORTHEAST);
    put("EAST", GridBagConstraints.EAST);
    put("SOUTHEAST", GridBagConstraints.SOUTHEAST);
    put("SOUTH", GridBagConstraints.SOUTH);
    put("SOUTHWEST", GridBagConstraints.SOUTHWEST);
    put("WEST", GridBagConstraints.WEST);
    put("NORTHWEST", GridBagConstraints.NORTHWEST);
  }
  private static void put(String name, int val) {
    vals.put(name, new Integer(val));
  }



  public Object parseLayoutConstraints(Parser par) throws IOException, EParseError {

        if (!par.currToken().word.equals("{")) {
            throw new ESyntaxError(par.getLoc());
        }
        GridBagConstraints pos = new GridBagConstraints();

        // Counts the slot being filled and rises once per comma. An empty slot, as in "{1,,3}",
        // therefore skips gridy, leaves its default, and puts 3 into gridwidth.
        int cnt = 0;
        par.getToken();
        while(!par.currToken().word.equals("}")) {
            // A comma met at the loop head marks an empty slot: it is consumed and the count
            // advances without writing a field.
            if (par.currToken().word.equals(",")) {
                par.getToken();
                cnt++;
                continue;
            }

            if (par.currToken().type != 3 && par.currToken().type != 1) {
                throw new ESyntaxError(par.getLoc());
            }

            String word = par.currToken().word;
            int val = 0;
            if (par.currToken().type == 3) {
                Integer named = (Integer)vals.get(word);
                if (named == null) {
                    throw new EUnknownNameInSource(par.getLoc(), word);
                }
                // Weight slots take numbers only, so a name such as CENTER in slot 8 or 9 is a
                // syntax error even though the table knows it.
                if (cnt == 8 || cnt == 9) {
                    throw new ESyntaxError(par.getLoc());
                }
                val = named.intValue();
            } else
            if (cnt < 8) {
                val = Integer.parseInt(word);
            }

            // Slots past 9 match no case, so extra values are read and dropped.
            switch (cnt) {
                case 0: pos.gridx = val; break;
                case 1: pos.gridy = val; break;
                case 2: pos.gridwidth = val; break;
                case 3: pos.gridheight = val; break;
                case 4: pos.fill = val; break;
                case 5: pos.ipadx = val; break;
                case 6: pos.ipady = val; break;
                case 7: pos.anchor = val; break;
                // Example: "{0, 0, 1, 1, BOTH, 0, 0, CENTER, 1, 0}" gives fill BOTH, anchor
                // CENTER, weightx 1.0 and weighty 0.0.
                case 8: pos.weightx = new Double(word).doubleValue(); break;
                case 9: pos.weighty = new Double(word).doubleValue(); break;
            }
            par.getToken();
            if (par.currToken().word.equals("}"))
                break;
            if (!par.currToken().word.equals(",")) {
                throw new ESyntaxError(par.getLoc());
            }
            par.getToken();
            cnt++;
        }
        return pos;
    }
}
