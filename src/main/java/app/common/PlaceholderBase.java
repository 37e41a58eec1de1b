package app.common;

/** Empty base class of PlaceholderSubclass. */
public class PlaceholderBase {
}
