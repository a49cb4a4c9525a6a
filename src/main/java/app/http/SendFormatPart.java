/*
 * Base holder with a protected label and code, defaulting to empty and zero.
 */
package app.http;

public class SendFormatPart {
    protected String label = "";
    protected int code = 0;


    public SendFormatPart() {}
}
