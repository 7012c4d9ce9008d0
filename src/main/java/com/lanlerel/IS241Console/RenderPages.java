/*
 * Renders the Velocity template named by the request path, taken from the frontend root, with
 * header.html put into the model as "header". The header is read once when the class loads, and a
 * missing file makes class initialization throw. Requests whose path contains dashboard.vm also
 * get one true flag per PermissionType, keyed by its lowercased value.
 */
package com.lanlerel.IS241Console;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;
import org.json.simple.JSONObject;

import spark.ModelAndView;
import spark.Request;
import spark.Response;
import spark.Route;
import spark.template.velocity.VelocityTemplateEngine;
import spark.utils.IOUtils;

public class RenderPages implements Route {

    private static final String headerFile;
    /**
     * Static, so every new RenderPages replaces the engine used by all instances.
     */
    public static VelocityEngine engine;
    public RenderPages(){
        engine = new VelocityEngine();
        Properties props = new Properties();
        props.setProperty("file.resource.loader.path", "../frontend/root/");
        engine.init(props);
    }
    static {
        try {
            headerFile = IOUtils.toString(new FileInputStream("../frontend/root/header.html"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public Object handle(Request request, Response response) throws Exception {
        System.out.println("Loading page: " + request.pathInfo());
        JSONObject modelData = new JSONObject();
        modelData.put("header", headerFile);
        if(request.pathInfo().contains("dashboard.vm")){
            for(PermissionType type : PermissionType.values()){
                modelData.put(type.getVal().toLowerCase(), true);
            }
        }
        response.status(200);
        // The path info becomes the template name and is resolved against the loader path set in
        // the constructor.
        return new VelocityTemplateEngine(engine).render(new ModelAndView(modelData, request.pathInfo()));
    }
}
