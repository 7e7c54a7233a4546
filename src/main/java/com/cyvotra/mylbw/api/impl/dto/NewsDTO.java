package com.cyvotra.mylbw.api.impl.dto;

/**
 * Response body of the newsfeed service when it answers for one news item; the task names it
 * as its response type and reads nothing of it.
 */
public class NewsDTO extends BaseResponse {
}
