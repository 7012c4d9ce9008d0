/*
 * Runs an interactive menu from its constructor and returns only after -1 is entered. Option 1
 * runs the backend through Gradle. Option 2 runs a Spark server that restarts on frontend changes.
 * Option 3 copies the frontend into the backend resources and builds the Docker Compose stack.
 * Option 4 streams a curl feed. Options 1 and 4 store their child process in devServer, which a
 * shutdown hook destroys when the JVM exits.
 */
package com.lanlerel.IS241Console;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.SystemUtils;

import spark.Service;

public class IS241Console {

    /**
     * Holds the last process started by option 1 or 4, and is read by the shutdown hook.
     */
    private Process devServer;

    public IS241Console(Console con){
        Runtime.getRuntime().addShutdownHook(new Thread(()->{
            if (devServer != null) {
                System.out.println("Shutting down Development Server");
                devServer.destroy();
            }
            System.out.println("Bye Bye!");
        }));

        // entering -1 leaves the menu
        int num = 0;
        // Any number outside 1-4 other than -1 matches no case and shows the menu again.
        while (num != -1) {
            con.printf("\u001B[33m                                           \n");
            con.printf("@@@   @@@@@@    @@@@@@        @@@     @@@  \n");
            con.printf("@@@  @@@@@@@   @@@@@@@@      @@@@    @@@@  \n");
            con.printf("@@!  !@@            @@@     @@!@!   @@@!!  \n");
            con.printf("!@!  !@!           @!@     !@!!@!     !@!  \n");
            con.printf("!!@  !!@@!!       !!@     @!! @!!     @!@  \n");
            con.printf("!!!   !!@!!!     !!:     !!!  !@!     !@!  \n");
            con.printf("!!:       !:!   !:!      :!!:!:!!:    !!:  \n");
            con.printf(":!:      !:!   :!:       !:::!!:::    :!:  \n");
            con.printf(" ::  :::: ::   :: :::::       :::     :::  \n");
            con.printf(":    :: : :    :: : :::       :::      ::  \n");
            con.printf("                                           \n" + "\u001B[33m");
            con.printf("\033[31m\033[5m Welcome to IS241 Turtle Shell Development \n");
            con.printf("           Secret Development UI           \n" + "\033[0m");
            con.printf("\033[4m                                        \n" + "\033[0m ");
            con.printf("\033[35mMake a Selection:                          \n");
            con.printf("1. Start Backend                           \n");
            con.printf("2. Start Development Server                \n");
            con.printf("3. Build Docker Containers and Deploy      \n");
            con.printf("4. RAVE MODE                               \n" + "\033[0m");
            con.printf("Select [1-4]: ");
            Scanner scanner = new Scanner(System.in);
            scanner.useDelimiter("\n");
            String input = scanner.nextLine();
            try {
                 // Text that isn't a number throws before num is changed, so the loop keeps
                 // running.
                 num = Integer.parseInt(input);
                 File backend = new File("../backend/web-service/");
                File frontend = new File("../frontend/root");
                File prod = new File("../backend/web-service/src/main/resources/frontend");

                switch (num) {
                    case 1:
                        System.out.println("\u001B[42mLoading Backend: \033[0m ");
                        // Runs gradlew.bat inside the backend directory with inherited IO, so the
                        // backend's output shows in this terminal.
                        devServer = new ProcessBuilder()
                                .directory(backend.getAbsoluteFile())
                                .command(backend.toPath().resolve("gradlew.bat").toFile().getAbsolutePath(), "run", "-q", "--warning-mode", "none", "--no-daemon", "--args='-e=DEVEL'")
                                .inheritIO()
                                .start();
                        // hasNextLine blocks, so isAlive is checked again only after each line is
                        // typed. Typing exit kills the process and waits for it to end.
                        while (devServer.isAlive()){
                            if(scanner.hasNextLine()){
                                String text = scanner.nextLine();
                                if(text.equalsIgnoreCase("exit")){
                                    devServer.destroy();
                                    devServer.waitFor();
                                }
                            }
                        }
                        devServer.waitFor();
                        break;
                    case 2:
                        System.out.println("\u001B[42mLoading Backend Live Dev Server: \033[0m ");
                        // Set only by the exit callback, and it ends the restart loop below.
                        AtomicBoolean requestedStop = new AtomicBoolean();
                        // Each release asks for the running service to stop: a file change or exit.
                        Semaphore restart = new Semaphore(0);
                        FrontendFileHandler fileHandler = new FrontendFileHandler(v -> restart.release());
                        // The callback runs on the ExitUserInput thread, so interrupt() stops that
                        // thread's own loop. The release wakes the acquire below so the current
                        // service shuts down.
                        ExitUserInput exitInput = new ExitUserInput(scanner, v -> {
                            requestedStop.set(true);
                            Thread.currentThread().interrupt();
                            restart.release();
                        }, this);
                        fileHandler.start();
                        exitInput.start();
                        // Each pass starts a fresh service and blocks until a permit arrives. It
                        // then stops the service and waits for the stop to finish before the next
                        // service binds the same default port. Three file events in one poll give
                        // three restarts.
                        while (!requestedStop.get()) {
                            SimpleWebServer server = new SimpleWebServer();
                            Service sparkServer = server.startServer();
                            restart.acquire();
                            sparkServer.stop();
                            sparkServer.awaitStop();
                        }
                        // The file handler stops only when its interrupt flag is set, so it must
                        // be interrupted before the join. The input thread has already interrupted
                        // itself.
                        fileHandler.interrupt();
                        fileHandler.join();
                        exitInput.join();
                        break;
                    case 3:
                        // The copy runs first so the image build picks up the current frontend
                        // files.
                        copy(frontend, prod);
                        // Runs compose in the parent directory in detached mode, so waitFor
                        // returns once the containers are started.
                        new ProcessBuilder()
                                .directory(new File("..").getAbsoluteFile())
                                .command("docker", "compose", "up", "--build", "-d")
                                .inheritIO()
                                .start()
                                .waitFor();
                        break;
                    case 4:
                        // curl streams to this terminal, and typing exit ends it just as in option
                        // 1.
                        devServer = new ProcessBuilder()
                                .command("curl", "-N", "ascii.live/rick")
                                .inheritIO()
                                .start();
                        while (devServer.isAlive()){
                            if(scanner.hasNextLine()){
                                String text = scanner.nextLine();
                                if(text.equalsIgnoreCase("exit")){
                                    devServer.destroy();
                                    devServer.waitFor();
                                }
                            }
                        }
                        devServer.waitFor();
                        break;
                }

            } catch (NumberFormatException e) {
                System.out.println("Invalid Number!");
            } catch (IOException | InterruptedException e) {
                // IO and interrupt failures print their message and return to the menu.
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Both directories must already exist, or an IOException names the missing one. On Windows,
     * robocopy /E copies subdirectories, including empty ones. On Unix, copying "folder/." with cp
     * -R puts the folder's contents into newFolder, not the folder itself. On any other OS nothing
     * is copied.
     */
    public void copy(File folder, File newFolder) throws IOException, InterruptedException {
        if(!folder.exists()) throw new IOException(folder.getAbsolutePath()  + " doesn't exist!");
        if(!newFolder.exists()) throw new IOException(newFolder.getAbsolutePath()  + " doesn't exist!");
        if(SystemUtils.IS_OS_WINDOWS) {
            new ProcessBuilder()
                    .command("robocopy", "/E", folder.getAbsolutePath(), newFolder.getAbsolutePath())
                    .inheritIO()
                    .start()
                    .waitFor();
        }else if(SystemUtils.IS_OS_UNIX){
            new ProcessBuilder()
                    .command("cp", "-R", folder.getAbsolutePath() + "/.", newFolder.getAbsolutePath())
                    .inheritIO()
                    .start()
                    .waitFor();
        }
    }

}
