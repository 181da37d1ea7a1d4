package com.soldevel.common.mvp;

/**
 * A screen's presenter, made by AppActivity.initPresenter (null for a screen without one).
 */
public interface MvpPresenter {
}
