package com.meldator.rl4kakao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Start: Android launches RunTheLand (here Robolectric), and the log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTheLandStart {

    @Test
    public void start() {
        Robolectric.buildActivity(RunTheLand.class).setup();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
