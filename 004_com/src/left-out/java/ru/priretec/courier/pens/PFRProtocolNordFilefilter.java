/*
 * Accepts a file when its lower-cased name matches any mask through CommonUtils.isPattern, with
 * masks also lower-cased; a null mask array accepts every file.
 */
package ru.priretec.courier.pens;

import com.priretec.courier.model.CommonUtils;

import java.io.File;
import java.io.FileFilter;

public class PFRProtocolNordFilefilter implements FileFilter {
	private String[] masks;

	public PFRProtocolNordFilefilter(String[] masks) {
		this.masks = masks;
	}	
	
	@Override
	public boolean accept(File file) {
		if (masks == null) 
			return true;
		String fileName = file.getName().toLowerCase();
		// Stops at the first matching mask; an empty array matches nothing, so every file is
		// rejected.
		for (String mask : masks) {
			if (CommonUtils.isPattern(fileName, mask.toLowerCase()))
				return true;	
		}
		return false;
	}
}
