/*
 * Declares an empty public interface with no methods or constants.
 */
package com.briberex.promotion;

public interface ApiInterface {
}
