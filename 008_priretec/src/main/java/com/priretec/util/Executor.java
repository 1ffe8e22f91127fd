/*
 * Runs an external command and copies its output into print streams while waiting for it to exit.
 * Each exec call closes the child's standard input and starts a ShowOutput thread that pumps the
 * child's standard output into out. When err was given, it starts a second thread for the child's
 * error output. It then blocks in waitFor and returns the process exit code.
 */
package com.priretec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 *  Execute commnad and get output
 */
public class Executor {

    /**
     * Copies an input stream to a print stream in 1024-byte chunks until read returns zero or
     * less. An IOException ends the copy with a localized notice on System.out.
     */
    class ShowOutput extends Thread {
        InputStream in;
        PrintStream out;

        ShowOutput (InputStream is, PrintStream ps) {
            in = is;
            out = ps;
        }

        public void run () {
            byte[] buf = new byte[1024];
            int i;

            try {
                while ((i = in.read (buf)) > 0) {
                    out.write (buf, 0, i);
                }
            } catch (IOException ex) {
                System.out.println (Messages.getString("Executor.IOExceptionInShowOutput")); //$NON-NLS-1$
            }

        }

    }

    Runtime rtm;
    PrintStream out = null;
    /**
     * Stays null with the one-argument constructor, so the child's error output is then not read.
     */
    PrintStream err = null;

    public Executor (PrintStream ps) {
        out = ps;
        rtm = Runtime.getRuntime ();
    }

    public Executor (PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
        rtm = Runtime.getRuntime ();
    }

    public int exec (String[] cmdarray) throws IOException, InterruptedException {
        Process proc = rtm.exec (cmdarray);
        proc.getOutputStream ().close ();
        new ShowOutput (proc.getInputStream (), out).start ();
        if (err != null)
            new ShowOutput (proc.getErrorStream (), err).start ();
        return proc.waitFor ();
    }

    public int exec (String cmd) throws IOException, InterruptedException {
        Process proc = rtm.exec (cmd);
        proc.getOutputStream ().close ();
        new ShowOutput (proc.getInputStream (), out).start ();
        if (err != null)
            new ShowOutput (proc.getErrorStream (), err).start ();
        return proc.waitFor ();
    }

}
