/*
 * Holds one routing pattern read from the patterns file: its abonent group, target file, header
 * and footer scripts, header and footer body texts and main content. Identity rests on the abonent
 * group alone.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

class Pattern
{
	private String abonentGroup;
	private String file;
	private String headerBSH;
	private String footerBSH;
	private String headerBody;
	private String footerBody;
	private String content;

	public Pattern()
	{
		// The default pattern has an empty group and every other field null.
		this("", null, null, null, null, null, null);
	}

	/**
	 * The fifth argument is stored as the content, and it comes before the header and footer
	 * bodies in argument order, so callers must keep that order.
	 */
	public Pattern(String abonentGroup, String file, String headerBSH, String footerBSH, String body, String headerBody, String footerBody)
	{
		setAbonentGroup(abonentGroup);
		setFile(file);
		setHeaderBSH(headerBSH);
		setFooterBSH(footerBSH);
		setHeaderBody(headerBody);
		setFooterBody(footerBody);
		setContent(body);
	}

	public String getAbonentGroup()
	{
		return abonentGroup;
	}

	public void setAbonentGroup(String abonentGroup)
	{
		// Rejecting null keeps equals, hashCode and toString from failing on the group.
		if(abonentGroup == null)
			throw new IllegalArgumentException("abonentGroup is null");

		this.abonentGroup = abonentGroup;
	}

	public String getFile()
	{
		return file;
	}

	public void setFile(String file)
	{
		this.file = file;
	}

	public String getHeaderBSH()
	{
		return headerBSH;
	}

	public void setHeaderBSH(String headerBSH)
	{
		this.headerBSH = headerBSH;
	}

	public String getFooterBSH()
	{
		return footerBSH;
	}

	public void setFooterBSH(String footerBSH)
	{
		this.footerBSH = footerBSH;
	}

	public String getHeaderBody()
	{
		return headerBody;
	}

	public void setHeaderBody(String headerBody)
	{
		this.headerBody = headerBody;
	}

	public String getFooterBody()
	{
		return footerBody;
	}

	public void setFooterBody(String footerBody)
	{
		this.footerBody = footerBody;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String body)
	{
		this.content = body;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;
		else
			if((o == null) || (getClass() != o.getClass()))
				return false;
			else
				{
					Pattern that = (Pattern)o;
					// Two patterns with the same group are equal even when their file or content
					// differ, so a set or map keeps only one of them.
					return abonentGroup.equals(that.abonentGroup);
				}
	}

	@Override
	public int hashCode()
	{
		return abonentGroup.hashCode();
	}

	@Override
	public String toString()
	{
		// Example: group G with file F prints as G-F, and a null file prints as G-null.
		return abonentGroup + "-" + file;
	}
}
