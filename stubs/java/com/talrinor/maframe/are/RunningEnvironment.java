// Stand-in for the talrinor "maframe" library's run-time environment (com.talrinor.maframe.are.RunningEnvironment):
// holds the application context.
package com.talrinor.maframe.are;

import android.app.Application;
import android.content.Context;

public class RunningEnvironment {
    public static Context sAppContext;

    protected RunningEnvironment() {
    }

    public static void init(Application application) {
        sAppContext = application;
    }
}
