// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp, not served): entry point for form posts and gets
// against the server address set by setDomain (see RxHttpFormParam).
package rxhttp.wrapper.param;

public final class RxHttp {

    private static String domain = "";

    private RxHttp() {
    }

    public static void setDomain(String url) {
        domain = url == null ? "" : url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(resolve(url), true);
    }

    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam(resolve(url), false);
    }

    /** A relative url is resolved against the domain. */
    static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (domain.endsWith("/") && url.startsWith("/")) {
            return domain + url.substring(1);
        }
        return domain.endsWith("/") || url.startsWith("/") ? domain + url : domain + "/" + url;
    }
}
