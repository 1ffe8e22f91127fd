/*
 * Parses a Cp866 text log into header, body, info and warning sections, split by separator lines,
 * and extracts error and warning counts. parse reads in one pass. The header runs up to a line
 * starting with ten asterisks and the body up to ten dashes. Lines up to ten equals signs are
 * skipped, then info and warning each run up to ten dashes. Both counts are taken from the warning
 * text after reading, and before a successful parse the getters return empty strings and zero.
 */
package ru.priretec.bk.parser.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogParser
{

    private static final String ATTR_CP_FILE = "Cp866";

    private StringBuffer header;
    private StringBuffer body;
    private StringBuffer info;
    private StringBuffer warning;
    /**
     * Set only after the whole file has been read, so it stays false when the file is null or
     * missing or reading throws.
     */
    private boolean isParse;
    private int countErrors;
    private int countWarning;

    private static final String ATTR_ERROR_STR = "Ошибок.";
    private static final String ATTR_WARNING_STR = "Предупреждений.";

    private File log;
    private boolean debug;

    public LogParser(File _log, boolean _debug)
    {

        log = _log;
        header = new StringBuffer();
        body = new StringBuffer();
        info = new StringBuffer();
        warning = new StringBuffer();
        isParse = false;
        debug = _debug;
    }

    /**
     * Returns false without reading when no file is given or it does not exist. If the file ends
     * early, the remaining sections stay empty.
     */
    public boolean parse() throws IOException
    {
        if (log == null) {
            return false;
        }
        if (!log.exists()) {
            return false;
        }
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(log), ATTR_CP_FILE));
        readHeader(bufferReader);
        readBody(bufferReader);
        readNull(bufferReader);
        readInfo(bufferReader);
        readWarning(bufferReader);


        bufferReader.close();
        isParse = true;
        // The counts are computed after all reading because both parse the finished warning
        // buffer.
        countErrors = parseCountErrors();
        countWarning = parseCountWarning();
        if (debug)
        {
            System.out.println("countErrors = " + countErrors);
            System.out.println("countWarning = " + countWarning);
        }

        return true;
    }

    private int parseCountWarning()
    {
        int retValue = 0;
        String buff = warning.toString();
        int i = 0;
        if ((i = buff.indexOf(ATTR_WARNING_STR)) >= 0)
        {
            // The window ends at most 25 characters past the marker's start, leaving up to 10
            // characters after "Предупреждений.". For example "....5" becomes "5", giving 5. A
            // missing marker gives 0.
            buff = buff.substring(i + ATTR_WARNING_STR.length(), Math.min(i + 25, buff.length()));
            buff = buff.trim();
            // пропускаем ведущие точки перед числом
            while (true)
            {
                if (!buff.substring(0, 1).equals("."))
                {
                    break;
                }
                buff = buff.substring(1);
            }


            // parseInt needs the remainder to be digits only, so "5" gives 5, while text after the
            // number throws NumberFormatException.
            retValue = Integer.parseInt(buff);
        }
        return retValue;
    }

    private int parseCountErrors()
    {
        int retValue = 0;
        String buff = warning.toString();
        int i = 0;
        if ((i = buff.indexOf(ATTR_ERROR_STR)) >= 0)
        {
            // Searches the warning text, not the body. The window ends at most 30 characters past
            // the marker's start, leaving up to 23 characters after "Ошибок.".
            buff = buff.substring(i + ATTR_ERROR_STR.length(), Math.min(i + 30, buff.length()));
            buff = buff.trim();
            // пропускаем ведущие точки перед числом
            while (true)
            {
                if (!buff.substring(0, 1).equals("."))
                {
                    break;
                }
                buff = buff.substring(1);
            }
            // оставляем только цифры числа, отбрасывая текст после него
            buff = buff.replaceFirst("(?s)^(\\d+).*", "$1");
            retValue = Integer.parseInt(buff);
        }
        return retValue;
    }

    private void readWarning(BufferedReader bufferReader) throws IOException
    {
        String buff;
        while ((buff = bufferReader.readLine()) != null)
        {
            // Lines shorter than ten characters are always treated as content. The dash line
            // itself is consumed and not stored.
            if (buff.length() >= 10 && buff.substring(0, 10).equals("----------"))
            {
                break;
            }
            if (warning.length() > 0) {
                warning.append("\n");
            }
            // Each stored line gets a trailing space and later lines a leading newline, so two
            // lines become "a \nb ".
            warning.append(buff).append(" ");
        }
        if (debug)
        {
            System.out.println("WANNING:  " + warning.toString());
        }
    }

    private void readInfo(BufferedReader bufferReader) throws IOException
    {
        String buff;
        while ((buff = bufferReader.readLine()) != null)
        {
            if (buff.length() >= 10 && buff.substring(0, 10).equals("----------")) {
                break;
            }

            if (info.length() > 0) {
                info.append("\n");
            }
            info.append(buff).append(" ");
        }
        if (debug)
        {
            System.out.println("INFO:  " + info.toString());
        }
    }

    private void readNull(BufferedReader bufferReader) throws IOException
    {
        String buff;
        while ((buff = bufferReader.readLine()) != null)
        {
            // Every line up to and including the equals separator is discarded. Without one, the
            // rest of the file is consumed and info and warning stay empty.
            if (buff.length() >= 10 && buff.substring(0, 10).equals("==========")) {
                break;
            }
        }
    }

    private void readBody(BufferedReader bufferReader) throws IOException
    {
        String buff;
        while ((buff = bufferReader.readLine()) != null)
        {
            // Because && binds tighter than ||, a line starting with either prefix is dropped
            // before the dash check.
            if (buff.length() >= 10 && buff.substring(0, 10).equals("**********") ||
                    buff.length() >= 15 && buff.substring(0, 15).equals("============== "))
            {
                continue;
            }
            if (buff.length() >= 10 && buff.substring(0, 10).equals("----------")) {
                break;
            }

            if (body.length() > 0) {
                body.append("\n");
            }
            body.append(buff).append(" ");
        }
        if (debug)
        {
            System.out.println("BODY:  " + body.toString());
        }
    }

    private void readHeader(BufferedReader bufferReader) throws IOException
    {
        String buff;
        while ((buff = bufferReader.readLine()) != null)
        {
            // The asterisk line is consumed but not stored, so readBody starts on the line after
            // it.
            if (buff.length() >= 10 && buff.substring(0, 10).equals("**********")) {
                break;
            }
            if (header.length() > 0) {
                header.append("\n");
            }
            header.append(buff).append(" ");
        }
        if (debug)
        {
            System.out.println("HEADER:  " + header.toString());
        }
    }

    public String getWarning()
    {
        return warning.toString();
    }

    public String getInfo()
    {
        return info.toString();
    }

    public String getBody()
    {
        return body.toString();
    }

    public String getHeader()
    {
        return header.toString();
    }

    public boolean isParse()
    {
        return isParse;
    }

    /**
     * Holds zero until parse succeeds, and also when the warning text has no error marker.
     */
    public int getCountErrors()
    {
        return countErrors;
    }

    public int getCountWarnings()
    {
        return countWarning;
    }
}
