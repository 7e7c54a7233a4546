package com.cyvotra.mylbw.api.impl.dto;

/**
 * Common base of the JSON layer's response bodies; tasks name it as their response type when the
 * body itself carries nothing they read.
 */
public class BaseResponse {
}
