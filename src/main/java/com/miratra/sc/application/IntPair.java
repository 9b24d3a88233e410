/*
 * Mutable holder for two ints, both zero until assigned.
 */
package com.miratra.sc.application;

class IntPair {
    int first;
    int second;
}
