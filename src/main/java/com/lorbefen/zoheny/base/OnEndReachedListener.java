package com.lorbefen.zoheny.base;

/**
 * Told by an adapter each time its last item is bound. onEndReached runs once for each new item
 * count, and only when at least one full page is shown: a shorter list has no next page.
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
}
