/*
 * Holds a list of myadsmodel entries in the field data.
 */
package com.studio.funnyvideo.social.adapter;

import java.util.ArrayList;

public class myads_structure {
    public ArrayList<myadsmodel> data;
}
