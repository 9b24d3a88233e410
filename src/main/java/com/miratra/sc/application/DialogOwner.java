package com.miratra.sc.application;

/**
 * The owner of a dialog: what a dialog's helpers keep to find their window.
 */
public interface DialogOwner {
}
