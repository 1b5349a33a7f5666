/*
 * Declares an empty final class with no fields or methods.
 */
package sgt.o8app.main;

public final class PlaceholderHolder {
}
