// Stand-in for the Jieli media codec (com.jieli.media.codec), which no registry serves: about a converted picture
// (the app reads nothing from it).
package com.jieli.media.codec.bean;

public class MediaMeta {
}
