/*
 * An enum implements getDbValue to give the integer that its column holds.
 */
package com.cyvotra.mylbw.model;

/**
 * An enum stored in the database as its integer value.
 */
public interface IDBEnum {
    int getDbValue();
}
