/*
 * Single-method listener that receives a result as a String message.
 */
package ir.evrerex.mardaninobatdehi.Helpers;

public interface CallBack {
    void onResult(String msg);
}
