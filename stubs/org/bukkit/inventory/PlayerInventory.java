// Stand-in for Bukkit's PlayerInventory: 36 slots, one item a slot; prints what its owner is given.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private final String owner;

    public PlayerInventory(String owner) {
        this.owner = owner;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the items that found no free slot, by their index in the arguments. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) {
                left.put(i, items[i]);
            } else {
                slots[slot] = items[i];
                System.out.println("[" + owner + " got] " + items[i]);
            }
        }
        return left;
    }
}
