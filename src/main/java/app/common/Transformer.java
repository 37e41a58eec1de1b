package app.common;

/** Turns a value of T into a value of R. */
interface Transformer<T, R> {
    R apply(T t);
}
