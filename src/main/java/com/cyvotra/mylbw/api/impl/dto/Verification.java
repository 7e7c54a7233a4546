package com.cyvotra.mylbw.api.impl.dto;

/**
 * A verification entry in a package's read-right update.
 */
public class Verification {
}
