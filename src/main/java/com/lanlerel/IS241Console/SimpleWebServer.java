package com.lanlerel.IS241Console;

import spark.Service;

public class SimpleWebServer {
    /**
     * Each call ignites a new Spark instance, separate from the static Spark routes.
     */
    public Service startServer(){
        return Service.ignite();
    }
}
