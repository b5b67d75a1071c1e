/*
 * Stand-in for the host platform's log; the host is not to be had here. It hands each message on
 * to slf4j, which fills the {} places and prints a trailing exception.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void warn(String message, Object... args) {
        logger.warn(message, args);
    }
}
