// Stand-in for the Carnival (Sailthru Mobile) SDK's Handler<T>: a callback for a result of type T.
package app.carnival.device;

public interface Handler<T> {
}
