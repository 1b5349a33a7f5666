/*
 * Declares an empty final class with no members or behavior.
 */
package com.pelvitix.laozi;

public final class EmptyHolder
{
}
