/*
 * Stands in for Fragmentation's ISupportFragment: the type the app hands to start/loadRootFragment
 * and the result code it compares. The fragment stack itself lives in the library's own
 * android.majiaqi.lib.common.base.MSupportFragment / MSwipeBackActivity.
 */
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    int RESULT_OK = -1;
}
