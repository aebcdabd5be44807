/*
 * Declares an empty class that has no fields or methods.
 */
package com.valberex.architecture.component.diagnostics;

public class DiagnosticsFragment {
}
