package com.cyvotra.mylbw.model;

/**
 * What the server reports about the logged-in reader; stored as JSON under "reader.info".
 */
public class ReaderInfo {
}
