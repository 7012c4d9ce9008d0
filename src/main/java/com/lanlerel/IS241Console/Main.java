/*
 * Quits when no interactive console is attached. Otherwise it registers asset and page routes on
 * the global Spark instance at port 80, then hands control to the menu.
 */
package com.lanlerel.IS241Console;

import java.io.Console;

import spark.Spark;

public class Main {

    public static void main(String[] args) {
        Console console = System.console();
        if(console == null) {
            System.out.println("No Console Quitting...");
            System.exit(0);
        }
        Spark.port(80);
        Spark.get("/assets/*", new SendFiles());
        Spark.get("/*", new RenderPages());
        Spark.get("/velocity-src/*", new RenderPages());
        new IS241Console(console);
    }
}
