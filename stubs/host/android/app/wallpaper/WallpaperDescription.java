package android.app.wallpaper;

// Part of the host: stands in for the framework class of Android 16 that Robolectric's wallpaper
// shadow names in its members. android-all 15 has no such class, so without it the shadow does not
// load and WallpaperManager (Context.getWallpaperDesiredMinimumHeight, used by the schedule list's
// filter panel) throws NoClassDefFoundError. Nothing calls it.
public final class WallpaperDescription {
}
