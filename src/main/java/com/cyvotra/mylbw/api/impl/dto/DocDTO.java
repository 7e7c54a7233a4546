package com.cyvotra.mylbw.api.impl.dto;

/**
 * A document read right in a package's read-right update.
 */
public class DocDTO {
}
