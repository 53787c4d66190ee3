/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrevik.habaru;

public class XMLParser {
}
