package com.melteno.tactic.owl.base.type;

import android.text.TextUtils;

/**
 * Enum constants are single shared instances. A network code or message set on one constant is
 * seen by every holder of that constant until it is set again.
 */
public enum DGAdErrorCode {

  /**
   * No ad returned.
   */
  NO_FILL("No ads found."),

  /**
   * Loaded ad too frequently
   */
  LOAD_TOO_FREQUENTLY_ERROR("Load too frequently."),

  /**
   * Unable to connect to the ad server.
   */
  SERVER_ERROR("Unable to connect to ad server."),

  /**
   * Invalid internal state.
   */
  INTERNAL_ERROR("Unable to serve ad due to invalid internal state."),

  /**
   * No internet connection
   */
  NO_CONNECTION("No internet connection detected."),

  /**
   * Network or custom events adapter not found.
   */
  ADAPTER_NOT_FOUND("Unable to find Native Network or Custom Event adapter."),

  /**
   * Network or custom events configured incorrectly.
   */
  ADAPTER_CONFIGURATION_ERROR("Native Network or Custom Event adapter was configured incorrectly."),

  /**
   * Timeout before Native Network or Custom Events responded.
   */
  NETWORK_TIMEOUT("Third-party network failed to respond in a timely manner."),

  /**
   * Native Network or Custom Events adapters received an invalid internal
   * state.
   */
  NETWORK_INVALID_STATE("Third-party network failed due to invalid internal state."),

  /**
   * A third-party network received an invalid request.
   */
  NETWORK_INVALID_REQUEST("Third-party network received invalid request."),

  /**
   * Video failed to load before being shown.
   */
  VIDEO_NOT_AVAILABLE("No video loaded for ad unit."),

  /**
   * Video failed to play.
   */
  VIDEO_PLAYBACK_ERROR("Error playing a video."),

  /**
   * Image download failure
   */
  IMAGE_DOWNLOAD_FAILURE("Unable to download images associated with ad."),

  /**
   * CustomEventNative was configured incorrectly.
   */
  NATIVE_ADAPTER_CONFIGURATION_ERROR("CustomEventNative was configured incorrectly."),

  /**
   * Unspecified error.
   */
  UNSPECIFIED("Unspecified error."),

  ;

  private final String message;
  /**
   * Stays 0 until setNetworkErrorCode is called.
   */
  private int networkErrorCode;
  private String networkMessage;

  DGAdErrorCode(final String message) {
    this.message = message;
  }

  /**
   * The network details are appended only when a network message is set, e.g. "No ads found.
   * code=3,error=timeout". Otherwise only the fixed message is returned.
   */
  @Override
  public String toString() {
    if (!TextUtils.isEmpty(networkMessage)) {
      return String.format("%s code=%d,error=%s", message, networkErrorCode, networkMessage);
    } else {
      return message;
    }
  }

  public int getNetworkErrorCode() {
    return networkErrorCode;
  }

  public void setNetworkErrorCode(int networkErrorCode) {
    this.networkErrorCode = networkErrorCode;
  }

  public String getNetworkMessage() {
    return networkMessage;
  }

  public void setNetworkMessage(String networkMessage) {
    this.networkMessage = networkMessage;
  }
}
