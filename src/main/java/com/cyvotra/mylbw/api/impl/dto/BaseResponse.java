package com.cyvotra.mylbw.api.impl.dto;

/**
 * The common part of the server's JSON responses; the concrete responses add their fields.
 */
public class BaseResponse {
}
