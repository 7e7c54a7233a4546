package com.cyvotra.mylbw.model.docinfo;

/**
 * The type of a JSON field whose value is skipped when read.
 */
public class SkipParsing {
}
