package app;

/**
 * Single sign-on of the current network: instance is set by LoginService.connect while the
 * network's users sign in through a CAS provider, and null otherwise.
 */
public final class CasConfig {

    public static volatile CasConfig instance;
}
