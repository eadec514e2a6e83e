/*
 * Callbacks a registered chart receives, as FragmentGraphOld does through fileData.notify.
 */
package com.lib.alexey.app.graph;

public interface Notify {
     void update(boolean allfile);

     void update(boolean isInit, boolean moveXaxis, boolean moveYaxis, String str);
}
