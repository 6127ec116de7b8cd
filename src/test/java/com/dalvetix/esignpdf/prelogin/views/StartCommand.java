package com.dalvetix.esignpdf.prelogin.views;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * README's start command (mvn -B -q test-compile exec:exec@start): runs the app's start in
 * Robolectric as StartTest does, with the server stand-in, printing the screen the launcher ends at.
 */
public final class StartCommand {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(StartTest.class, "startEndsAtTheIncompatibleScreen"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
