package com.lib.alexey.util;

/**
 * Callback from the data source to Fragment2Graph2.
 */
public interface Notify2 {
    void update(boolean permission);

    void update(boolean permission, boolean up, boolean down);
}
