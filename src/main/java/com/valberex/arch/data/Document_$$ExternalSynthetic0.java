/*
 * Declares an empty public class in the data package, with no members.
 */
package com.valberex.arch.data;

public class Document_$$ExternalSynthetic0 {
}
