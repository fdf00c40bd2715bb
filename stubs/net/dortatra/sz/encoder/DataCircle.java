/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

/**
 * Ring of frame slots shared by one writer and one reader. The writer takes the next free slot
 * and sets valid when it is filled; the reader takes the oldest valid slot and clears valid when
 * done.
 */
public class DataCircle {

    private final DataItem[] mItems;
    private int mWrite;
    private int mRead;

    public DataCircle(int count, int len) {
        mItems = new DataItem[Math.max(1, count)];
        for (int i = 0; i < mItems.length; i++) {
            mItems[i] = new DataItem(len);
        }
    }

    /** The next slot to fill, or null when the ring is full. */
    public synchronized DataItem getWriteData() {
        DataItem item = mItems[mWrite];
        if (item.valid) {
            return null;
        }
        mWrite = (mWrite + 1) % mItems.length;
        return item;
    }

    /** The oldest filled slot, or null when there is none. */
    public synchronized DataItem getReadData() {
        DataItem item = mItems[mRead];
        if (!item.valid) {
            return null;
        }
        mRead = (mRead + 1) % mItems.length;
        return item;
    }
}
