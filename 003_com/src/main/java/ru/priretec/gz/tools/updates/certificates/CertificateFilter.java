/*
 * Accepts a certificate only when the verifier confirms it belongs to the user's own organization
 * and its expiry date is strictly later than the given date. Any exception during the check counts
 * as rejection. The filter's display name embeds that date formatted as dd.MM.yyyy.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.courier.crypto.CertificateCenterVerifer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.beans.filter.AbstractFiler;
import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.util.Messages;

public class CertificateFilter extends AbstractFiler<Certificate> {

   private static final Log LOG = Log.getLogger(CertificateFilter.class.getName());

   private static DateFormat format = new SimpleDateFormat("dd.MM.yyyy");

   private Date notAfter;

   public CertificateFilter(Date notAfter) {
      super(Messages.getMessage("ru.priretec.gz.tools.updates.certificates.CertificateFilter.name",
            new String[] { format.format(notAfter) }));
      this.notAfter = notAfter;
   }

   public boolean accept(Certificate certificate) {
      try {
         CertificateCenterVerifer verifer = CertificateCenterVerifer.instance();
         boolean verified = verifer.ensureMyOrganization(certificate.getX509Certificate());
         // Strictly after, so a certificate expiring exactly at notAfter is rejected.
         boolean uptodate = certificate.getNotAfter().after(notAfter);
         LOG.finest("certificate filter: " + certificate + " verified=" + verified + " uptodate=" + uptodate);
         return verified && uptodate;
      } catch (Exception e) {
         LOG.severe(e.getMessage(), e);
         return false;
      }
   }

}
