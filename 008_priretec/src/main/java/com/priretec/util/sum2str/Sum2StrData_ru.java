/*
 * Russian data: groups of three digits named through CardinalRu, which chooses among the one,
 * two-to-four and many forms by count. Each entry gives a gender and the three forms of the group
 * name; thousand is feminine and the larger names are masculine. Ten names allow up to 33 digits.
 */
package com.priretec.util.sum2str;

import java.util.ListResourceBundle;

public class Sum2StrData_ru extends ListResourceBundle
{
    public Object[][] getContents()
    {
        return contents;
    }
	static final Object[][] contents = {
		{"CardinalClass", CardinalRu.class},
		{"Sum2StrClass", Sum2StrRu.class},
		{"GroupSize", new Integer(3)},
		{"Group", new Group[]{
			new GroupRu(new CardinalRu(Gender.FEMININE, "тысяча", "тысячи", "тысяч")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "миллион", "миллиона", "миллионов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "миллиард", "миллиарда", "миллиардов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "триллион", "триллиона", "триллионов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "квадриллион", "квадриллиона", "квадриллионов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "квинтиллион", "квинтиллиона", "квинтиллионов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "секстиллион", "секстиллиона", "секстиллионов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "септиллион", "септиллиона", "септиллионов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "октиллион", "октиллиона", "октиллионов")),
			new GroupRu(new CardinalRu(Gender.MASCULINE, "нониллион", "нониллиона", "нониллионов"))
			}}
		};
}
