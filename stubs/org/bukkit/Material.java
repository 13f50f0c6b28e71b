// Stand-in for Bukkit's Material: only the item the plug-in uses.
package org.bukkit;

public enum Material {
    WRITTEN_BOOK
}
