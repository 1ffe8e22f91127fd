package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

/**
 * DenyAllFilter.
 * No document is admitted while filtering
 */
public class DenyAllFilter extends Filter {

    /**
     * Returns instance of DenyAll filter
     *
     * @return     instance of DenyAll filter
     */
    public static DenyAllFilter getInstance() {
        // Created lazily on first call; every caller then gets the same object.
        if (instance == null) {
            instance = new DenyAllFilter();
        }

        return instance;
    }

    private static DenyAllFilter instance = null;

    private DenyAllFilter() {
        super();
    }

    /**
     * Rejects every document regardless of its content.
     */
    @Override
	public boolean isShow(Doc aDoc) throws ENotCompare {
        return false;
    }
}
