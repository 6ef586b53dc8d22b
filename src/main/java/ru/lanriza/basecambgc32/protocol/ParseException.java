package ru.lanriza.basecambgc32.protocol;

/**
 * A checked exception for data that cannot be parsed. Each constructor only passes its arguments
 * to Exception.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = -4912689277345303112L;

    /*
     * Constructs a new Exception with null as its detail message. The cause is
     * not initialized, and may subsequently be initialized by a call to
     * Throwable#initCause(java.lang.Throwable).
     */
    public ParseException() {
        super();
    }

    /*
     * Constructs a new Exception with the specified detail message and cause.
     * 
     * Note that the detail message associated with cause is not automatically
     * incorporated into this Exception's detail message.
     */
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }

    /*
     * Constructs a new Exception with the specified detail message. The cause
     * is not initialized, and may subsequently be initialized by a call to
     * Throwable#initCause(java.lang.Throwable).
     */
    public ParseException(String message) {
        super(message);
    }

    /*
     * Constructs a new Exception with the specified cause and a detail message
     * of (cause==null ? null : cause.toString()) (which typically contains the
     * class and detail message of cause).
     */
    public ParseException(Throwable cause) {
        super(cause);
    }
}
