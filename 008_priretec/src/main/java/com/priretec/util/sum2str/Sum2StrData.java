/*
 * Default data: English names in groups of three digits, with ten group names from thousand to
 * nonillion, allowing up to 33 digits. The group objects are static and shared by every formatter
 * built from this bundle.
 */
package com.priretec.util.sum2str;

import java.util.ListResourceBundle;

public class Sum2StrData extends ListResourceBundle
{
    public Object[][] getContents()
    {
        return contents;
    }
	static final Object[][] contents = {
		{"CardinalClass", CardinalEn.class},
		{"Sum2StrClass", Sum2StrEn.class},
		{"GroupSize", new Integer(3)},
		{"Group", new Group[]{
			new GroupEn("thousand"),
			new GroupEn("million"),
			new GroupEn("billion"),
			new GroupEn("trillion"),
			new GroupEn("quadrillion"),
			new GroupEn("quintillion"),
			new GroupEn("sextillion"),
			new GroupEn("septillion"),
			new GroupEn("octillion"),
			new GroupEn("nonillion")
			}}
		};
}
