/*
 * Base for IMidForum implementations: it keeps the context given at construction and ignores
 * activity results unless a subclass overrides onActivityResult.
 */
package com.tellelix.forum;

import android.content.Context;
import android.content.Intent;

public abstract class MidBaseForum implements IMidForum {
    private final Context context;

    public MidBaseForum(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
