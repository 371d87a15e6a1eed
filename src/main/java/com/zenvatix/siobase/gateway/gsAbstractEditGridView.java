package com.zenvatix.siobase.gateway;

/**
 * What a page holds of a grid view (the licence pages declare one and use none).
 */
public class gsAbstractEditGridView {
}
