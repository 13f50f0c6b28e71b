// Stand-in for JDA 4's JDABuilder, with Discord behind it: build() logs the bot in and prints
// what Discord shows as its status.
package net.dv8tion.jda.api;

import javax.security.auth.login.LoginException;
import net.dv8tion.jda.api.entities.Activity;

public class JDABuilder {
    private final String token;
    private Activity activity;

    private JDABuilder(String token) {
        this.token = token;
    }

    public static JDABuilder createDefault(String token) {
        return new JDABuilder(token);
    }

    public JDABuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** Discord refuses a token that is not three non-empty parts joined by dots. */
    public JDA build() throws LoginException {
        if (token == null || !token.matches("[^.]+\\.[^.]+\\.[^.]+")) {
            throw new LoginException("The provided token is invalid!");
        }
        System.out.println("[Discord] bot online, " + (activity == null ? "no status" : "status: " + activity.getName()));
        return new JDA();
    }
}
