/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixnorex.Helper;

public class CommentsCardFragment {
}
