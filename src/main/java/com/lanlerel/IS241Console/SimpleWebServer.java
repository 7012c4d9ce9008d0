/*
 * Starts a new Spark service on its default port with the asset and page routes, and returns it
 * only after initialization finishes.
 */
package com.lanlerel.IS241Console;

import spark.Service;

public class SimpleWebServer {
    public Service startServer(){
        Service service = Service.ignite();
        service.get("/assets/*", new SendFiles());
        service.get("/*", new RenderPages());
        service.awaitInitialization();
        return service;
    }
}
