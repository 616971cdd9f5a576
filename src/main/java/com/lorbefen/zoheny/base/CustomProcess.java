package com.lorbefen.zoheny.base;

/**
 * A step to run once some background work (such as saving a downloaded image) has finished.
 */
public interface CustomProcess {

    void process();
}
