package com.cyvotra.mylbw.api.impl.dto;

/**
 * Response body of the download service when it answers a version download; the task names it as
 * its response type and reads nothing of it.
 */
public class ResultVersion extends BaseResponse {
}
