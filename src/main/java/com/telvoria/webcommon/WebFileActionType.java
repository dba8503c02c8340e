package com.telvoria.webcommon;

/**
 * Mirrors FileOperation.FileOperationType but is a separate type, so values must be mapped by
 * hand.
 */
public enum WebFileActionType {
	WebFileActionNone, // 操作无类型
	WebFileActionCopy, // 复制类型
	WebFileActionCut, // 剪切类型
}
