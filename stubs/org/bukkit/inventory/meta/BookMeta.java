// Stand-in for Bukkit's BookMeta: a written book as its reader sees it.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta extends ItemMeta {
    private String author;
    private String title;
    private List<String> pages = new ArrayList<>();

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPages(List<String> pages) {
        this.pages = new ArrayList<>(pages);
    }

    @Override
    public String toString() {
        // This text format is the stub's own; Bukkit's book meta prints differently.
        StringBuilder text = new StringBuilder("\"" + title + "\" (" + displayName + ") by " + author);
        for (int i = 0; i < pages.size(); i++) {
            text.append("\n  page ").append(i + 1).append(": ").append(pages.get(i));
        }
        return text.toString();
    }
}
