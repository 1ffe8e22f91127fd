/*
 * Filters files by name, accepting a file when its lower-cased name matches any of the given masks
 * through PensUtil.isPattern, so matching ignores case on both sides.
 */
package ru.priretec.courier.pens;

import java.io.File;
import java.io.FileFilter;

import ru.priretec.pens.PensUtil;

public class PFRProtocolNordFilefilter implements FileFilter {

  private String[] mask;


  public PFRProtocolNordFilefilter(String[] mask) {
    super();
    this.mask = mask;
  }


  public boolean accept(File file) {
    // A null mask array accepts every file, while an empty array accepts none because the loop
    // never sets ok.
    if(mask == null) return true;

    boolean ok = false;
    String fileName = file.getName().toLowerCase();

    for(int i=0, count = mask.length; i<count; i++)
      if(PensUtil.isPattern(fileName, mask[i].toLowerCase())) {
        ok = true;
        break;
      }
    return ok;
  }

}
