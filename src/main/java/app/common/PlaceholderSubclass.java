/*
 * Empty final subclass of PlaceholderBase that adds no members.
 */
package app.common;

public final class PlaceholderSubclass extends PlaceholderBase {}
