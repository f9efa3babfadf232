/*
 * One-method interface: implementers receive changeBar with an int argument, ismanage.
 */
package com.belnedor.sdk.listener;

/**
 * 悬浮菜单栏点击回调
 */
public interface ActionBarlistener {

    void changeBar(int ismanage);
}
