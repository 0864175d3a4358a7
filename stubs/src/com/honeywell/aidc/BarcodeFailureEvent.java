// Stand-in for the Honeywell AIDC SDK failure event.
package com.honeywell.aidc;

public class BarcodeFailureEvent {}
