package com.galnetor.myapplication.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app in its host, Robolectric, which runs only inside JUnit: it runs LauncherScreen.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(LauncherScreen.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
