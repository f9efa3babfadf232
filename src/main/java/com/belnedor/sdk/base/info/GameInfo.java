package com.belnedor.sdk.base.info;

/**
 * 游戏信息 (DataCollection 只保存它)
 */
public class GameInfo {
}
