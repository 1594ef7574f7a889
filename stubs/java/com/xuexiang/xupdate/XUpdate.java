// Stand-in for XUpdate's entry point (com.xuexiang.xupdate.XUpdate; XUpdate is published on JitPack only):
// newBuild(context) starts an update check, see UpdateManager.
package com.xuexiang.xupdate;

import android.content.Context;

public class XUpdate {

    private XUpdate() {
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
