package com.zennetix.ocr;

/**
 * Thrown when the camera cannot be used on the device.
 */
public class CameraUnavailableException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Carries no message; callers show their own text when catching it.
   */
  public CameraUnavailableException() {
    super();
  }
}
