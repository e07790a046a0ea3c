/*
 * A list entry that is never a section, holding a fixed title that is printed when created.
 */
package com.valvoto.ublpledgesystem;

public class EntryItem implements Item {

    public final String title;

    public EntryItem(String title) {
        this.title = title;
        System.out.println("title "+title);
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
