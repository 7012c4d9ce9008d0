/*
 * Watches the frontend root directory for files being created, deleted or modified, and reports
 * each change on a background thread. The constructor registers the watch and fails with
 * IOException if the directory can't be registered. The run loop polls the key and, for every
 * event, calls handle and then the callback. The loop runs until the thread is interrupted.
 */
package com.lanlerel.IS241Console;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.function.Consumer;

public class FrontendFileHandler extends Thread {

    private static final File frontendRoot = new File("../frontend/root");
    private WatchService watcher;
    private WatchKey watchKey;
    private boolean restart = false;
    Consumer<Void> callback;

    public FrontendFileHandler(Consumer<Void> callback) throws IOException
    {
        watcher = FileSystems.getDefault().newWatchService();
        watchKey  = frontendRoot.toPath().register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
        this.callback = callback;
    }

    @Override
    public void run() {
        while(!isInterrupted()){
            // pollEvents does not block, so the loop spins and rechecks the interrupt flag between
            // polls.
            List<WatchEvent<?>> events = watchKey.pollEvents();
            if(!events.isEmpty()){
                for (WatchEvent<?> ev : events) {
                    if((ev.kind().equals(StandardWatchEventKinds.OVERFLOW) )){

                    }
                    handle(new File(frontendRoot, String.valueOf(ev.context())), ev.kind());
                    // The callback fires once per event, so a batch of three events gives three
                    // callbacks to the listener.
                    callback.accept(null);
                }
            }
        }
    }

    /**
     * Reports whether the registration on the frontend root is still valid.
     */
    public boolean available(){
        return watchKey.isValid();
    }

    public void handle(File file, WatchEvent.Kind<?> fileEvent){
        System.out.println("Handler is triggered for file " + file.getPath());
    }

}
