/*
 * Abstract hook whose one method receives an Exception when a request completes.
 */
package pelvanix.com.karhbetna.Utils;

public abstract class CallBack {
    public abstract void onRequestComplete(Exception ex);
}
