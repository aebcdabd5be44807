/*
 * Declares an empty class with no fields or behavior.
 */
package com.valberex.architecture.component.shared.model;

public class DummyRemoteDataModel {
}
