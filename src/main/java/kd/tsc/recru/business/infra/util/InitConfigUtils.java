package kd.tsc.recru.business.infra.util;

import java.net.URI;
import java.util.List;

import kd.bos.url.UrlService;

public class InitConfigUtils {
    /**
     * host[:port] of the platform's public address, without protocol or path.
     *
     * @param errorList gets a message when the address cannot be read
     */
    public static String getPublicServerDomainNoProtocol(List<String> errorList) {
        String url = UrlService.getDomainContextUrl();
        try {
            URI uri = URI.create(url);
            return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        } catch (IllegalArgumentException e) {
            errorList.add("bad domain context url: " + url);
            return "";
        }
    }
}
