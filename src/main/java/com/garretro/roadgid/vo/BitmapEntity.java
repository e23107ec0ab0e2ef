package com.garretro.roadgid.vo;

/**
 * An image of a PhotoListViewEntity row; nothing reads its content.
 */
public class BitmapEntity {
}
