package seldetia;

public class SeldetiaException extends RuntimeException {
    /**
     * Constructs a new runtime exception with the specified detail message and no cause.
     *
     * @param message the detail message
     * @param hideStackTrace if true, the stack trace is not writable
     */
    public SeldetiaException( String message, boolean hideStackTrace ) {
        // Passing !hideStackTrace as writableStackTrace skips capturing the stack, so a
        // hidden-trace exception carries an empty trace.
        super( message, null, hideStackTrace, !hideStackTrace );
    }

    public SeldetiaException() {
        this( null, null );
    }

    public SeldetiaException(String message ) {
        this( message, null );
    }

    public SeldetiaException(Throwable cause ) {
        // A null cause also gives a null message.
        this( cause!=null ? cause.getMessage() : null, cause );
    }

    public SeldetiaException( String message, Throwable cause ) {
        super( message );
        // A null cause stays unset, so initCause can still be called once later.
        if ( null!=cause ) {
            super.initCause( cause );
        }
    }
}
