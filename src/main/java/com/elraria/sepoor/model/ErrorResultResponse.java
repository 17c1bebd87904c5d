package com.elraria.sepoor.model;

import com.google.gson.annotations.Expose;

/**
 * The object the web service sends instead of a schedule list. An error of 1 means no ticket was
 * found; any other code comes with its own message.
 */
public class ErrorResultResponse {
  @Expose
  private int error;
  @Expose
  private String message;

  public int getError() {
    return error;
  }

  public String getMessage() {
    return message;
  }
}
