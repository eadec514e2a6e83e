/*
 * Chart point whose getY passes the stored value through Util.getFahrenheit while the static
 * onFahrenheit flag is set; getYcelsi always returns the stored value.
 */
package com.lib.alexey.app.graph;

import com.github.mikephil.charting.data.Entry;
import com.lib.alexey.util.Util;

public class MyEntry extends Entry {

 public static boolean onFahrenheit=false;

 public MyEntry() {
  super();
 }

 public MyEntry(float x, float y) {
  super(x, y);
 }

 public MyEntry(float x, float y, Object data) {
  super(x, y, data);
 }

 @Override
 public float getY() {
  if(onFahrenheit) return Util.getFahrenheit(super.getY());
  else return super.getY();
 }

 public float getYcelsi() {
  return super.getY();
 }

}
