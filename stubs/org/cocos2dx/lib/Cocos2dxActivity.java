// Stand-in for the Cocos2d-x engine's activity, which is not part of this project: it only keeps
// itself as the context that getContext() hands out, as the engine does.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's onCreate also loads its native libraries and builds its GL view; none of
        // that happens here.
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
