package com.cyvotra.mylbw.api.impl.dto;

/**
 * A category in a package's read-right update.
 */
public class CategoryDTO {
}
