/*
 * Abstract comparable base for versions; it declares no members of its own.
 */
package app.io;

public abstract class Version implements Comparable<Version> {


}
