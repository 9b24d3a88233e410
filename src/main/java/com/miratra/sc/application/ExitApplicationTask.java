/*
 * Task attached to the out-of-memory dialog; running it shuts down the application context, then
 * ends the JVM with status -1.
 */
package com.miratra.sc.application;

import nortania.AppContext2;
import nortania.Task;

class ExitApplicationTask extends Task {
    final AssertionHandler owner;

    /*package*/ ExitApplicationTask(AssertionHandler owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        AppContext2.shutdown();
        System.exit(-1);
    }
}
