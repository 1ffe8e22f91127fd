package com.priretec.courier.ext.process.ved.requirements;

import com.priretec.courier.doc.DocType;

/**
 * Maps a document type's system name, case-insensitively, to a requirements variant.
 * REQUIREMENTSLIST and REQUIREMENTSVED give DataOKDP, REQVEDRKVDP and REQLISTRKVDP give DataRKVDP,
 * and any other name gives null.
 */
public class RequirementsFactory
{

   public static Requirements createData(DocType type)
   {
      return createData(type.getSystemName());
   }

   public static Requirements createData(String name)
   {
      Requirements requirements = null;
      if (name.equalsIgnoreCase("REQUIREMENTSLIST") || name.equalsIgnoreCase("REQUIREMENTSVED"))
         requirements = new DataOKDP();
      else if (name.equalsIgnoreCase("REQVEDRKVDP") || name.equalsIgnoreCase("REQLISTRKVDP"))
         requirements = new DataRKVDP();

      // The sorter is told the exact name passed in, so it can tell the two names of one variant
      // apart.
      if (requirements != null)
         requirements.getSorter().setDocumentType(name);

      return requirements;
   }

}
