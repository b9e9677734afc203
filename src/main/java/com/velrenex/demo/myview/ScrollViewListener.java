package com.velrenex.demo.myview;

/**
 * Called with the new and old scroll offsets of an ObservableScrollView.
 */
public interface ScrollViewListener {

    /**
     * 定义滚动方法的接口，用于实现观察者模式
     * @param scrollView
     * @param x
     * @param y
     * @param oldx
     * @param oldy
     */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y,
            int oldx, int oldy);

}
