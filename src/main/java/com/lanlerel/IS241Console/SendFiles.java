/*
 * Serves files from the frontend root for asset requests. The content type is chosen by the
 * extension found in the path. PNG files are returned as bytes, and everything else as text.
 */
package com.lanlerel.IS241Console;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import spark.Request;
import spark.Response;
import spark.Route;
import spark.utils.IOUtils;

public class SendFiles implements Route {
    @Override
    public Object handle(Request request, Response response) throws IOException {
        String path = request.pathInfo();
        System.out.println("Handling Resource: " + path);
        try (FileInputStream input = new FileInputStream(resolveInRoot(path).toFile())) {
            // The checks use contains, so a path such as data.json also matches ".js" and is sent
            // as text/javascript.
            if(path.contains(".js")){
                response.header("Content-Type", "text/javascript");
            }else if(path.contains(".css")){
                response.header("Content-Type", "text/css");
            }else if(path.contains(".png")){
                response.header("Content-Type", "image/png");
                return IOUtils.toByteArray(input);
            }

            return IOUtils.toString(input);
        }
    }

    /**
     * Removes leading slashes or backslashes, then normalizes, and rejects any result outside the
     * root. For example, "/assets/../../x" normalizes to a path beside the root and throws
     * FileNotFoundException.
     */
    private static Path resolveInRoot(String path) throws FileNotFoundException {
        Path root = Paths.get("../frontend/root/").toAbsolutePath().normalize();
        String relative = path == null ? "" : path.replaceFirst("^[/\\\\]+", "");
        Path target = root.resolve(relative).normalize();
        if (!target.startsWith(root)) {
            throw new FileNotFoundException(path);
        }
        return target;
    }
}
