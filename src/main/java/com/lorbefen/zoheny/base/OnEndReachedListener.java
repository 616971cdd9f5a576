package com.lorbefen.zoheny.base;

/**
 * Told by an adapter each time its last item is bound. onEndReached runs once for each new item
 * count, and only when at least one full page is shown: a shorter list has no next page. A list
 * that is loaded afresh calls reset, so that its first end counts as new again.
 */
public abstract class OnEndReachedListener {

    private final int pageSize;
    private int lastCount = -1;

    public OnEndReachedListener(int pageSize) {
        this.pageSize = pageSize;
    }

    public abstract void onEndReached();

    public void fire(int count) {
        if (count != lastCount && count >= pageSize) {
            lastCount = count;
            onEndReached();
        }
    }

    public void reset() {
        lastCount = -1;
    }
}
