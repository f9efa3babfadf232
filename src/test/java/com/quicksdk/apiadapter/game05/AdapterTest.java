package com.quicksdk.apiadapter.game05;

import static org.junit.Assert.assertEquals;

import com.belnedor.sdk.SdkTestBase;
import com.quicksdk.QuickSDK;
import com.quicksdk.notifier.InitNotifier;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdapterTest extends SdkTestBase {
    private final List<String> events = new ArrayList<>();

    private void listen() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                events.add("init ok");
            }

            @Override
            public void onFailed(String message, String trace) {
                events.add("init failed " + message);
            }
        });
    }

    @Test
    public void createInitsTheSdkAndTellsTheHost() {
        listen();
        ActivityAdapter.getInstance().onApplicationInit(app);
        ActivityAdapter.getInstance().onCreate(activity);
        waitUntil(() -> !events.isEmpty());
        assertEquals("init ok", events.get(0));
    }
}
