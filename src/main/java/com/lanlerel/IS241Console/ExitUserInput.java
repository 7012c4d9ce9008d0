/*
 * Reads lines from the shared scanner on its own thread and fires the callback for each line equal
 * to "exit" in any case. It stops once its interrupt flag is set, and it holds the console's
 * monitor while it reads.
 */
package com.lanlerel.IS241Console;

import java.util.Scanner;
import java.util.function.Consumer;

public class ExitUserInput extends Thread {

    private final Scanner input;
    private final Consumer<Void> callback;
    private final IS241Console console;

    public ExitUserInput(Scanner inputScanner, Consumer<Void> callback, IS241Console console) {
        this.input = inputScanner;
        this.callback = callback;
        this.console = console;
    }


    @Override
    public void run() {
        while (!isInterrupted()) {
            synchronized (console) {
                if(input.hasNextLine()){
                    String text = input.nextLine();
                    if(text.equalsIgnoreCase("exit")){
                        callback.accept(null);
                    }
                }
            }
        }
    }
}
