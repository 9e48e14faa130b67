// Stand-in for the GM top-up store's listener (com.qipa.gmsupersdk.base.IGmTopupListen): told when the player picks a top-up in the store.
package com.qipa.gmsupersdk.base;

public interface IGmTopupListen {
    void onTopupClick();
}
