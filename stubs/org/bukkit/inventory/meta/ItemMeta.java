// Stand-in for Bukkit's ItemMeta.
package org.bukkit.inventory.meta;

public class ItemMeta {
    protected String displayName;

    public void setDisplayName(String name) {
        displayName = name;
    }
}
