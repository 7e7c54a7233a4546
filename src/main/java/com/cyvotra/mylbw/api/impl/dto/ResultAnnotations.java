package com.cyvotra.mylbw.api.impl.dto;

/**
 * Response body of the annotations service when it answers a request for annotations; the task names
 * it as its response type and reads nothing of it.
 */
public class ResultAnnotations extends BaseResponse {
}
