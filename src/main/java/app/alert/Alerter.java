/*
 * Declares the single call that raises an alert at an integer level.
 */
package app.alert;

public interface Alerter {

	boolean alert(int level);
}
