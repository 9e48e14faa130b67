/*
 * Forum features a channel provides: the unread count and the share outcome come back through
 * callbacks, and activity results are forwarded in.
 */
package com.tellelix.forum;

import android.content.Intent;

public interface IMidForum {
    void getForumMsgCount(String token, IMidForumMsgCountCallback callback);

    String getForumUrl(String token);

    void openCommunityApp(int clientType);

    void share(String token, String imagePath, IMidForumShareCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
