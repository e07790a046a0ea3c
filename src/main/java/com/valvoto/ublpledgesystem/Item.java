/*
 * Lets list entries say whether they are section headers.
 */
package com.valvoto.ublpledgesystem;

public interface Item {
    public boolean isSection();
}
