package cn.privevex.application;

/**
 * Which server network the build talks to.
 */
public class Version {

    public enum ApiSource {
        INTRANET, EXTRANET
    }

    /**
     * Fixed when the build is compiled; talking to the other network means changing this constant.
     */
    private static final ApiSource API_SOURCE = ApiSource.INTRANET;

    private Version() {
    }

    public static ApiSource getApiSource() {
        return API_SOURCE;
    }
}
