// Stand-in for Bukkit's FileConfigurationOptions.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    /** Whether saving writes the defaults too: never here, as nothing turns it on. */
    public boolean copyDefaults() {
        return false;
    }
}
