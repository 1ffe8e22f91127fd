/*
 * Runs one stint group, then a JAAS login, then a second group under the logged-in Subject, as one
 * stint with continuous stage numbers. The constructor registers this object as listener of both
 * groups, so their nextStage reports pass through here and get shifted by stageCount; cleanup
 * undoes that registration. execute advances stageCount past each finished phase before the next
 * one starts.
 */
package com.priretec.util.startup;

import com.priretec.util.Messages;
import com.priretec.util.auth.DBDriverNotFoundException;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

public class JAASAppStartup extends AbstractStint {
    private static final int AUTH_STAGES = 1;

    private StintGroup beforeAuth;
    private StintGroup afterAuth;
    private LoginContext context;
    private transient int stageCount;

    public JAASAppStartup(StintGroup _beforeAuth, StintGroup _afterAuth, LoginContext _context) {
        beforeAuth = _beforeAuth;
        beforeAuth.addStintListener(this);
        afterAuth = _afterAuth;
        afterAuth.addStintListener(this);
        context = _context;
    }

    public void cleanup() {
        beforeAuth.removeStintListener(this);
        afterAuth.removeStintListener(this);
    }

    public int totalStages() {
        // One stage is counted for login itself: groups of 2 and 3 stages give a total of 6.
        return beforeAuth.totalStages() + afterAuth.totalStages() + AUTH_STAGES;
    }

    public void execute() throws Exception {
        stageCount = 0;
        beforeAuth.execute();
        // After a 2-stage first group, the login stage is reported as 2 and the second group's
        // stages start at 3.
        stageCount += beforeAuth.totalStages();

        Subject subject = authenticate();
        // A failed or refused login ends the whole JVM, so the second group never runs.
        if (subject == null)
            System.exit(0);
        stageCount += AUTH_STAGES;
        try {
            Subject.doAs(subject, new AfterAuthAction(afterAuth));
        } catch (PrivilegedActionException ex) {
            // Unwraps the exception so callers see the one thrown by the second group rather than
            // the doAs wrapper.
            throw ex.getException();
        }
    }

    /**
     * Runs the group inside Subject.doAs, so its work executes with the authenticated subject.
     */
    class AfterAuthAction implements PrivilegedExceptionAction<Object> {
        private final StintGroup group;

        public AfterAuthAction(StintGroup group) {
            this.group = group;
        }

        public Object run() throws Exception {
            group.execute();
            return null;
        }
    }

    public void nextStage(String desc, int n) {
        // Children report stages relative to themselves; adding stageCount makes them absolute for
        // the listener.
        super.nextStage(desc, stageCount + n);
    }

    private Subject authenticate() throws Exception {
        nextStage(Messages.getString("JAASAppStartup.registeringUser"), 0); //$NON-NLS-1$
        // Up to three tries: a locked account or missing database driver stops at once, an unknown
        // account or failed login is reported and retried, and any other exception from login
        // propagates.
        for (int attempt = 0; attempt < 3; attempt ++)
            try {
                context.login();
                return context.getSubject();
            } catch (AccountLockedException ex) {
                error(ex.getMessage());
                return null;
            } catch (AccountNotFoundException ex) {
                error(ex.getMessage());
            } catch (DBDriverNotFoundException ex) {
                error(ex.getMessage());
                return null;
            } catch (FailedLoginException ex) {
                error(ex.getMessage());
                // Continue
            }

        return null;
    }
}
