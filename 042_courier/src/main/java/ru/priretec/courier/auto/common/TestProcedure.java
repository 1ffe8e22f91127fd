package ru.priretec.courier.auto.common;

import java.util.Map;

import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * Test procedure that runs ten one-second steps with progress messages and returns its
 * initialization arguments.
 */
public class TestProcedure implements Procedure {
    Map<String,String> _args;

    /* --------------------------------------------------------------------------------------------
     * Инициализация.
     * --------------------------------------------------------------------------------------------
     */

    public void initialize( Map<String,String> args ) {
        _args = args;
    }


    /* --------------------------------------------------------------------------------------------
     * Десять шагов с паузой в секунду и сообщением о прогрессе.
     * --------------------------------------------------------------------------------------------
     */

    public Object execute( ExecutionContext context, Object[] userArgs ) throws Exception {
        String clientName = "";
        // Only the first user argument is read, and it must be a String. It appears in each
        // progress message.
        if ( userArgs != null )
            clientName = (String) userArgs[0];

        for ( int i = 0; i < 10; i++ ) {
            context.progress( "Step " + clientName +" " + i, i, 10 );
            // An interrupt cancels the procedure, and the remaining steps do not run.
            // Progress reports steps 0 to 9 out of 10.
            try {
                Thread.sleep( 1000 );
            } catch ( InterruptedException ex ) {
                throw ex;
            }
        }
        return _args;
    }


} // class TestProcedure
