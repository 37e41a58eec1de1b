/*
 * Final class whose only constructor is private, so no instances exist.
 */
package app.common;

final class NoInstanceHelper {
  private NoInstanceHelper() {}
}
