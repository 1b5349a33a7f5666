/*
 * Declares an empty final class with no fields or methods.
 */
package sgt.o8app.ui.common;

public final class StyleHolder {
}
