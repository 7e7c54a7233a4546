/*
 * Adds a single int value to BaseResponse; it reads 0 until set.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class IntResponse extends BaseResponse {

  @Expose
  public int value;

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

}
