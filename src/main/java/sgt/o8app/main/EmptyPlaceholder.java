package sgt.o8app.main;

/**
 * The empty placeholder.
 */
public final class EmptyPlaceholder {}
