/*
 * Generic single-method callback that receives one result value of type T.
 */
package s7;

public interface ResultCallback<T> {
    void callback(T var);
}
