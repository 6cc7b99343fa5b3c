/*
 * Stand-in for the tungdx media picker's FragmentHost (vn.tungdx.mediapicker.activities), written
 * for this project: a screen that hands out the loader its media thumbnails are shown with.
 */
package vn.tungdx.mediapicker.activities;

import vn.tungdx.mediapicker.imageloader.MediaImageLoader;

public interface FragmentHost {
    MediaImageLoader getImageLoader();
}
