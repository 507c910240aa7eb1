/*
 * Holds the CAS settings for the sign-in in progress, shared statically across the app.
 */
package app;

/**
 * Set by LoginService.connect while the network signs in through CAS, else null.
 */
public final class CasConfig {

    public static volatile CasConfig instance;
}
