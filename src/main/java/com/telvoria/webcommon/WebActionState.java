package com.telvoria.webcommon;

/**
 * Lifecycle of a remote action; Progressing is the only state that is not final.
 */
public enum WebActionState {
	WebActionStateNone, // 操作无状态
	WebActionStateProgressing, // 正在操作
	WebActionStateFailure, // 操作失败
	WebActionStateSuccess, // 操作成功
	WebActionStateCanceled, // 操作取消
}
