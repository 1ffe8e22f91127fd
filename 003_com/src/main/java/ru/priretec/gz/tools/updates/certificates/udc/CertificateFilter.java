/*
 * Filter that accepts a certificate only when its notAfter date is strictly later than the given
 * date. Its name is a localized message with that date formatted as dd.MM.yyyy.
 */
package ru.priretec.gz.tools.updates.certificates.udc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.beans.filter.AbstractFiler;
import ru.priretec.gz.tools.util.Messages;

public class CertificateFilter extends AbstractFiler<Certificate> 
{
	private static final Log LOG = Log.getLogger (CertificateFilter.class.getName());

	private static DateFormat format = new SimpleDateFormat("dd.MM.yyyy");

	private Date notAfter;

	public CertificateFilter(Date notAfter) 
	{
		super(Messages.getMessage("ru.priretec.gz.tools.updates.certificates.CertificateFilter.name", new String [] {format.format(notAfter)}));
		this.notAfter = notAfter;
	}

	@Override
	public boolean accept(Certificate certificate) 
	{
		// after is strict, so a certificate whose notAfter equals the cut-off instant is rejected.
		boolean uptodate = certificate.getNotAfter().after(notAfter);
		LOG.finest("certificate filter: "+ certificate + " uptodate="+uptodate);
		return uptodate;
	}
}
