package com.cyvotra.mylbw.api.impl.dto;

/**
 * Response body of the trial reading service when it answers a description request; the task
 * names it as its response type and reads nothing of it.
 */
public class TrialVersionDescriptionResult extends BaseResponse {
}
