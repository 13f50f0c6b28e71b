// Stand-in for JDA 4's JDA, with Discord behind it: a logged-in bot.
package net.dv8tion.jda.api;

public class JDA {
    JDA() {
    }

    public void shutdown() {
        System.out.println("[Discord] bot offline");
    }
}
