// Stand-in for the Adjust v4 attribution SDK (an ad-attribution service is not rebuilt): its log levels.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, INFO
}
