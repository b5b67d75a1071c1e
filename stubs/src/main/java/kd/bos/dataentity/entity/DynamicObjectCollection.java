/*
 * Stand-in for the host platform's collection of entry rows; the host is not to be had here.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
