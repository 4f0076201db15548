/*
 * Declares an empty model type with no fields or methods.
 */
package com.ralvatec.lays.models;

public class TableModel {
}
