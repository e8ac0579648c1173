/*
 * Callbacks for choosing an avatar source, one argument-less method per choice.
 */
package com.game.sdk.domain;

/**
 * 头像选择：相册或拍照
 */
public interface AvatarListener {
    void tv_picture();

    void tv_photo();
}
