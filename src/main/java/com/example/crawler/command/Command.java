/*
 * Contract for a menu action: execute performs it and getName gives its display label.
 */
package com.example.crawler.command;

public interface Command {
    /**
     * Execute the command.
     */
    void execute();

    /**
     * Get the command name.
     *
     * @return Command name for display
     */
    String getName();
}
