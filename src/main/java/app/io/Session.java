/*
 * Closeable session whose close declares no checked IOException.
 */
package app.io;

import java.io.Closeable;

public interface Session extends Closeable {

    void close();
}
