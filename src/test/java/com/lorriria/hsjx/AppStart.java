package com.lorriria.hsjx;


import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the backend stand-in, then MainActivity from the launcher as a new
 * user would meet it, until the game's first doJsReady has its answer. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.reset();
        System.out.println("backend stand-in on " + backend.Backend.BASE);
        Host host = new Host();
        System.out.println("launched; the backend saw: " + backend.Backend.requests);
        host.agreement(true);
        System.out.println("agreement accepted");
        host.answerPermissions(true);
        System.out.println("permissions answered");
        host.startEngine();
        System.out.println("engine loaded " + host.engine().url);
        System.out.println("game init -> " + host.call("init", null));
        JsonObject ready = host.call("doJsReady", null);
        System.out.println("game doJsReady -> " + ready);
    }
}
