/*
 * Callback that receives a boolean result paired with an int hash.
 */
package callback;

public interface ResultListener {
    void onResult(int hash, boolean result);
}
