/*
 * British data: groups of six digits, each split into thousands and units by GroupEnGB. Nine names
 * from million to nonillion allow (9+1)*6 = 60 digits.
 */
package com.priretec.util.sum2str;

import java.util.ListResourceBundle;

public class Sum2StrData_en_GB extends ListResourceBundle
{
    public Object[][] getContents()
    {
        return contents;
    }
	static final Object[][] contents = {
		{"CardinalClass", CardinalEn.class},
		{"Sum2StrClass", Sum2StrEnGB.class},
		{"GroupSize", new Integer(6)},
		{"Group", new Group[]{
			new GroupEnGB("million"),
			new GroupEnGB("billion"),
			new GroupEnGB("trillion"),
			new GroupEnGB("quadrillion"),
			new GroupEnGB("quintillion"),
			new GroupEnGB("sextillion"),
			new GroupEnGB("septillion"),
			new GroupEnGB("octillion"),
			new GroupEnGB("nonillion")
			}}
		};
}
