/*
 * Bean pairing a source string with a dest string; both stay null until their setters run.
 */
package ru.priretec.courier.deploy.common.automate;

public class MoveConfig
{
    public MoveConfig()
    {
        super();
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String _source)
    {
        source = _source;
    }

    public String getDest()
    {
        return dest;
    }

    public void setDest(String _dest)
    {
        dest = _dest;
    }

    private String source;
    private String dest;
}
