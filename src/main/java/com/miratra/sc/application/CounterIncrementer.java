/*
 * Runnable that adds one to element zero of a caller-shared int array on each run, synchronized on
 * itself.
 */
package com.miratra.sc.application;

class CounterIncrementer implements Runnable {
    final DialogOwner owner;
    final int[] counter;

    CounterIncrementer(final DialogOwner owner, final int[] counter) {
        this.owner = owner;
        this.counter = counter;
    }

    @Override
    public synchronized void run() {
        counter[0]++;
    }
}
