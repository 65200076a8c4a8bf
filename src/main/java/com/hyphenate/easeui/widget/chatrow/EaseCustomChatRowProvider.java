package com.hyphenate.easeui.widget.chatrow;

/**
 * 自定义聊天行的提供者（本应用不设置，返回 null）
 */
public interface EaseCustomChatRowProvider {
}
