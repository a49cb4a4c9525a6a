/*
 * Declares one boolean query, isConnected, for implementers to answer.
 */
package app.sdk;

public interface ConnectionStatus
{
  public abstract boolean isConnected();
}
