/*
 * Stand-in for the host platform's URL service; the host is not to be had here. The address is
 * the system property domain.contextUrl, this machine by default.
 */
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
