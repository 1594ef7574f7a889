/*
 * View contract to show a loading dialog from a string resource and dismiss it.
 */
package net.meldarix.app.shop.base;

import androidx.annotation.StringRes;

public interface BaseView {

    void showLoadDialog(@StringRes int message);
    void dismissLoadDialog();
}
