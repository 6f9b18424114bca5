/*
 * Plain holder of six public string fields for one ad entry.
 */
package com.studio.funnyvideo.social.adapter;

public class nativemyadsmodel {
    public String packag;
    public String icon_app;
    public String name;
    public String des;
    public String what;
    public String force;
}
