/*
 * Marker interface with no members, for model classes.
 */
package com.qualador.aiclean.base;

public interface BaseModel {
}
