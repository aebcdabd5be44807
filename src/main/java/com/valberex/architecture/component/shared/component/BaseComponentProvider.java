/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.valberex.architecture.component.shared.component;

public interface BaseComponentProvider {
}
