/*
 * Zero-based gender codes; CardinalRu.init shifts its one-based token to match.
 */
package com.priretec.util.sum2str;

public interface Gender
{
	public final static int MASCULINE = 0;
	public final static int FEMININE = 1;
	public final static int NEUTER = 2;
}
