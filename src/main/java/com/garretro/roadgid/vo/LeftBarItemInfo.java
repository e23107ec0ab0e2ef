package com.garretro.roadgid.vo;

/**
 * A row of the player's side lists (list_4/list_5 in PlayerActivity, which are never filled).
 */
public class LeftBarItemInfo {
}
