package com.studio.funnyvideo.social.adapter;

/**
 * One entry of myads_structure.data. Nothing reads a field of it yet.
 */
public class myadsmodel {
}
