/*
 * Reuses the bevel style parsing and builds a soft bevel border with it instead.
 */
package com.priretec.courier.view.docview.form.template.border;

import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

public class SoftBevelBorderTemplate extends BevelBorderTemplate {

    public Border getBorder() {
        return new SoftBevelBorder(type);
    }

}
