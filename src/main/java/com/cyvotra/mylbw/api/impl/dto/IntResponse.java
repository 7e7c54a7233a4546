package com.cyvotra.mylbw.api.impl.dto;

import serialization.BookmarksUiState;

/**
 * The value is public as well as having accessors, so it can be written directly.
 */
public class IntResponse extends BaseResponse {

  @BookmarksUiState
  public int value;

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

}
