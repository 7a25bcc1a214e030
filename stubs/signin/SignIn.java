// Stand-in for the Facebook and Google sign-in SDKs (not available here): the signed-in account of
// each provider is read from /signin/accounts.properties.
package signin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SignIn {
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    public final String id, firstName, lastName, email, photoUrl;

    private SignIn(Properties p, String provider) {
        id = p.getProperty(provider + ".id");
        firstName = p.getProperty(provider + ".firstName");
        lastName = p.getProperty(provider + ".lastName");
        email = p.getProperty(provider + ".email");
        photoUrl = p.getProperty(provider + ".photoUrl");
    }

    /** The account signed in with provider (FACEBOOK or GOOGLE). */
    public static SignIn account(String provider) {
        Properties p = new Properties();
        try (InputStream in = SignIn.class.getResourceAsStream("/signin/accounts.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new SignIn(p, provider);
    }
}
