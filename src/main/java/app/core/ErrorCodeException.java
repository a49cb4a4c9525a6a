/*
 * Checked exception that records an integer code in a private field.
 */
package app.core;

public class ErrorCodeException extends Exception {
    private int code;

    public ErrorCodeException(int number) {
        code = number;
    }
}
