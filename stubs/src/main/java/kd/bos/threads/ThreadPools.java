/*
 * Stand-in for the host platform's thread pools; the host is not to be had here. Each task runs on
 * a thread of its own.
 */
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
