/*
 * Interface for any object that supplies a title string.
 */
package app.common;

public interface TitleProvider {
    String getTitle();
}
