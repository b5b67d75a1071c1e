/*
 * Stand-in for the host platform's resource manager; the host is not to be had here. It gives the
 * text in the one locale in use, with String.format filling the arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
